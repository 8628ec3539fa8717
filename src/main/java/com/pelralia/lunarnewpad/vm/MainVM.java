/*
 * Loads the logged-in worker's tasks with an enqueued Retrofit call and signals the result through
 * a Boolean LiveData. getTaskGetVo stays null until the first success, so callers should read it
 * only after true. The class also reads and clears the stored login.
 */
package com.pelralia.lunarnewpad.vm;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelralia.lunarnewpad.app.ConstKt;
import com.pelralia.lunarnewpad.bean.LoginInfo;
import com.pelralia.lunarnewpad.bean.Resp;
import com.pelralia.lunarnewpad.bean.TaskGetVo;
import com.pelralia.lunarnewpad.buz.ApiKt;
import com.cj.base.base.CBaseViewModel;
import com.orhanobut.hawk.Hawk;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MainVM extends CBaseViewModel {

    private final MutableLiveData<Boolean> taskGetActionLiveData = new MutableLiveData<>();
    private List<TaskGetVo> taskGetVo;

    /**
     * Asks the back end for the logged-in worker's tasks.
     */
    public void getTask() {
        // Both callbacks run on the main thread because api() posts them there, which is why
        // setValue can be used.
        ApiKt.api().getTasks(ApiKt.token()).enqueue(new Callback<Resp<List<TaskGetVo>>>() {
            @Override
            public void onResponse(@NonNull Call<Resp<List<TaskGetVo>>> call, @NonNull Response<Resp<List<TaskGetVo>>> response) {
                try {
                    // HTTP errors and empty bodies are turned into HttpException so they take the
                    // same failure path as network errors.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new HttpException(response);
                    }
                    // body() throws ApiException on a non-zero code, which is caught below. On
                    // code 0 the list can still be null.
                    taskGetVo = ApiKt.body(response.body());
                    // The list is stored before the flag, so an observer that sees true can read
                    // it.
                    taskGetActionLiveData.setValue(true);
                } catch (Exception e) {
                    // Every failure in onResponse is passed to onFailure, so each one is handled
                    // once and posts false.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Resp<List<TaskGetVo>>> call, @NonNull Throwable t) {
                ConstKt.handleError(t);
                taskGetActionLiveData.setValue(false);
            }
        });
    }

    public LiveData<Boolean> getTaskGetActionLiveData() {
        return taskGetActionLiveData;
    }

    public List<TaskGetVo> getTaskGetVo() {
        return taskGetVo;
    }

    public String getUserName() {
        LoginInfo info = Hawk.get(ConstKt.LOGIN_INFO);
        // Returns an empty string when nobody is logged in.
        return info == null ? "" : info.getName();
    }

    public void loginout() {
        // Only LOGIN_INFO is deleted; the LOGIN_USERNAME and LOGIN_PWD that LoginVM stored remain.
        Hawk.delete(ConstKt.LOGIN_INFO);
    }
}
