/*
 * Shows a pull-to-refresh grid of tasks loaded through MainVM and routes taps and menu choices to
 * other screens. Each onResume starts an auto refresh, whose listener calls vm.getTask(). The
 * result comes back through the task LiveData observer, which ends the refresh, fills MainAdapter,
 * switches between the list and the empty views, and creates a serial manager chosen from the
 * first task. A second chain handles app updates: a menu tap asks DownloadViewModel for app info,
 * and its event LiveData then drive a dialog, a download and an install. Both view models are
 * scoped to this activity and created on first use.
 */
package com.pelralia.lunarnewpad.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.adapter.MainAdapter
import com.pelralia.lunarnewpad.app.LoginController
import com.pelralia.lunarnewpad.buz.serial.HiroSerialManager
import com.pelralia.lunarnewpad.buz.serial.PtpSerialManager
import com.pelralia.lunarnewpad.vm.MainVM
import com.pelralia.lunarnewpad.widget.GridItemDecoration
import com.pelralia.lunarnewpad.widget.ListShowDialog
import com.pelralia.lunarnewpad.widget.LoginoutDialog
import com.cj.base.base.CBaseActivity
import com.cj.base.utils.toast
import com.cj.base.utils.download.DownloadViewModel
import com.cj.base.utils.download.EventObserver
import com.cj.base.utils.download.installNormal
import com.cj.widgetlib.dialog.BottomListShowDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class MainActivity : CBaseActivity() {
    /**
     * Lazy, so the ViewModel is only built on first access, after the activity exists.
     * NewInstanceFactory builds it through its no-argument constructor, and the provider returns
     * the same instance across configuration changes.
     */
    val vm: MainVM by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(MainVM::class.java) }
    val downloadVM: DownloadViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(DownloadViewModel::class.java) }


    private val adapter by lazy {
        MainAdapter()
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            // Plain intent with no extras, so the screen always starts from onCreate with no
            // arguments.
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Starts in the empty state, so only the no-task hint shows until the first load reports a
        // non-empty list.
        showTaskList(false)
        findViewById<SmartRefreshLayout>(R.id.srl_main).setEnableLoadMore(false)
        // Pull-to-refresh is the only loading path, since load-more is turned off above. The
        // autoRefresh in onResume also ends up here, so every return to this screen reloads the
        // tasks.
        findViewById<SmartRefreshLayout>(R.id.srl_main).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                vm.getTask()
            }
        })
        findViewById<ImageView>(R.id.iv_more_main).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPersonDialog()
            }
        })
        findViewById<RecyclerView>(R.id.rcv_main).adapter = adapter
        findViewById<RecyclerView>(R.id.rcv_main).addItemDecoration(GridItemDecoration(this, R.dimen.dp_20))
        findViewById<RecyclerView>(R.id.rcv_main).layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        adapter.setMainAdapterListener(object : MainAdapter.MainAdapterListener {
            override fun clicked(pos: Int) {
                // Only entries whose check type is 0 react to a tap; any other value does nothing.
                // Types 2 and 3 also pass the need-major-minor value and the task id. Other types
                // pass only the type: for example, type 1 leads to open(this, 1).
                if (adapter.data[pos].getCheckType() == 0) {
                    if (adapter.data[pos].getDtuType() != 2 && adapter.data[pos].getDtuType() != 3 ) {
                        DtuActivity.open(this@MainActivity, adapter.data[pos].getDtuType())
                    } else {
                        DtuActivity.open(this@MainActivity, adapter.data[pos].getDtuType(), adapter.data[pos].getNeedMajorMinor(),
                                adapter.data[pos].id)
                    }
                }
            }
        })
        // Every emission, whether true, false or null, stops the refresh spinner and dismisses the
        // loading dialog. Only true changes the list.
        vm.getTaskGetActionLiveData().observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (findViewById<SmartRefreshLayout>(R.id.srl_main).isRefreshing) {
                    findViewById<SmartRefreshLayout>(R.id.srl_main).finishRefresh()
                }
                dismissDialog()
                if (t != null) {
                    if (t) {
                        if (vm.getTaskGetVo() != null && vm.getTaskGetVo()!!.size != 0) {
                            showTaskList(true)
                        } else {
                            showTaskList(false)
                        }
                        // If the list is null, the adapter keeps its previous rows, while the call
                        // above has already switched the views to the empty state.
                        vm.getTaskGetVo()?.let {
                            adapter.data.clear()
                            adapter.data.addAll(it)
                            adapter.notifyDataSetChanged()
                            // The serial manager is picked from the first task alone. This block
                            // runs on every successful non-empty load, so createSerials is called
                            // again after each refresh.
                            if (it.size > 0) {
                                // DTU types 2 and 3 use the Hiro serial port, all others the PTP one
                                if (it[0].getDtuType() != 2 && it[0].getDtuType() != 3) {
                                    PtpSerialManager.createSerials(9600)
                                } else {
                                    HiroSerialManager.createSerials(115200)
                                }
                                findViewById<TextView>(R.id.tv_title_main).setText(it[0].getTitleName())
                            }
                        }
                    }
                }
            }
        })
        // Second step of the update chain started by menu entry 3. versionProcess receives the app
        // info and calls show when it wants the dialog raised.
        downloadVM.appInfoResultEventLiveData.observe(this, EventObserver {
            downloadVM.versionProcess(it, this, show = {
                showDialog()
            })
        })
        // An error with a null message shows no toast but still closes the dialog.
        downloadVM.toastErrorLiveData.observe(this, EventObserver {
            it.message?.let {
                toast(it)
            }
            dismissDialog()
        })
        downloadVM.progressLiveData.observe(this, Observer {
        })
        // When the download finishes, the dialog closes and the file returned by getFile is passed
        // to installNormal.
        downloadVM.finishEventLiveData.observe(this, EventObserver {
            dismissDialog()
            installNormal(this, downloadVM.getFile(this))
        })
        // The user name is set only once in onCreate and is not refreshed in onResume.
        findViewById<TextView>(R.id.tv_name_title).setText(vm.getUserName())
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
    }

    override fun onResume() {
        super.onResume()
        findViewById<SmartRefreshLayout>(R.id.srl_main).autoRefresh()
    }

    /**
     * Switches between two groups of views: the no-task image, text and refresh hint versus the
     * title, icon and grid. Each view is visible in exactly one of the two states.
     */
    private fun showTaskList(isShowTaskList: Boolean) {
        if (isShowTaskList) {
            findViewById<ImageView>(R.id.iv_notask_main).visibility = View.GONE
            findViewById<TextView>(R.id.tv_notask_main).visibility = View.GONE
            findViewById<TextView>(R.id.tv_refreshhint_main).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title_main).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_icon_main).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcv_main).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_notask_main).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_notask_main).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_refreshhint_main).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_icon_main).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title_main).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rcv_main).visibility = View.GONE
        }
    }

    private fun showPersonDialog() {
        val listShowDialog = ListShowDialog(this)
        listShowDialog.setListShowDialogListener(object : ListShowDialog.ListShowDialogListener {
            override fun clicked(pos: Int) {
                // Positions must match the order in which entries are added below. Inserting or
                // reordering an entry changes which action each row triggers. Entry 4 opens
                // MacSetActivity with an extra argument of 1, while entry 2 uses the default.
                when (pos) {
                    0 -> {
                        ChangePwdActivity.open(this@MainActivity)
                    }
                    1 -> {
                        showLoginoutDialog()
                    }
                    2 -> {
                        MacSetActivity.open(this@MainActivity)
                    }
                    3 -> {
                        // The dialog is raised before the request and stays up until the finish or
                        // error event dismisses it.
                        showDialog()
                        downloadVM.getAppInfo(this@MainActivity)
                    }
                    4 -> {
                        MacSetActivity.open(this@MainActivity, 1)
                    }
                }
            }
        })
        listShowDialog.setPositionView(findViewById<ImageView>(R.id.iv_more_main))
        listShowDialog.data.clear()
        listShowDialog.data.add(ListShowDialog.ListShowData(getString(R.string.change_pwd), R.mipmap.personal_icon_password))
        listShowDialog.data.add(ListShowDialog.ListShowData(getString(R.string.loginout2), R.mipmap.personal_icon_sign_out))
        // This entry and the two after it use the password icon and fixed labels rather than
        // string resources.
        listShowDialog.data.add(ListShowDialog.ListShowData("设置MAC", R.mipmap.personal_icon_password))
        listShowDialog.data.add(ListShowDialog.ListShowData("更新版本", R.mipmap.personal_icon_password))
        listShowDialog.data.add(ListShowDialog.ListShowData("设置阈值", R.mipmap.personal_icon_password))
        listShowDialog.show()
    }

    private fun showLoginoutDialog() {
        val bottomListShowDialog = LoginoutDialog(this)
        // Cleared before filling, so the dialog shows exactly these two rows in this order, which
        // the positions below rely on.
        bottomListShowDialog.data.clear()
        bottomListShowDialog.data.add(getString(R.string.loginout))
        bottomListShowDialog.data.add(getString(R.string.cancel))
        bottomListShowDialog.setBottomListDialogListener(object : BottomListShowDialog.BottomListDialogListener {
            override fun clicked(pos: Int) {
                // Position 0 is the logout row added first. The cancel row at position 1 matches
                // no branch and does nothing.
                when (pos) {
                    0 -> {
                        // After vm.loginout, toLoginLiveData is set to true before LoginActivity
                        // opens. This activity is not finished here.
                        vm.loginout()
                        LoginController.toLoginLiveData.value = true
                        LoginActivity.open(this@MainActivity)
                    }
                }
            }

        })
        bottomListShowDialog.show()
    }
}
