/*
 * Runs a factory-style check of up to four serial-connected devices at once. It turns each reply
 * frame into progress messages, status codes and a list of named properties, then reports that
 * list to a server. Every per-channel array has four slots, and the same index pos picks the slot
 * in all of them. Reply frames are dispatched on their third byte (data[2]). The replies chain
 * into one another: voltage check, MAC download, button polling on a main-thread Handler, several
 * parameter blocks, then the server report. An optional major/minor and uid exchange follows the
 * report. Outgoing frames start with 0x55 and their total length, and end with an XOR checksum
 * built by getXorByte.
 */
package com.pelralia.lunarnewpad.vm

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.app.SEND_MAC
import com.pelralia.lunarnewpad.app.padCode
import com.pelralia.lunarnewpad.bean.CmdBean
import com.pelralia.lunarnewpad.bean.DtuResultUpParam
import com.pelralia.lunarnewpad.bean.DtuResultUpProps
import com.pelralia.lunarnewpad.bean.MajorMinorPo
import com.pelralia.lunarnewpad.buz.DeviceBuz
import com.pelralia.lunarnewpad.buz.serial.HiroSerial
import com.pelralia.lunarnewpad.buz.serial.HiroSerialManager
import com.cj.androidseriallibrary.IReceiver
import com.cj.androidseriallibrary.Serial
import com.cj.base.base.CBaseViewModel
import com.cj.base.utils.ByteUtils
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import javax.inject.Inject
import kotlin.experimental.xor
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps all state in fixed arrays of four, one slot per channel. Nothing here grows or shrinks
 * them, so pos must stay in 0..3.
 */
class PepsiColaVM : CBaseViewModel() {

    /**
     * Lateinit, and assigned by the bind call in the init block below. Reading it before that
     * block runs throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var application: Application

    @Inject
    lateinit var deviceBuz: DeviceBuz

    init {
        // Kotlin runs property initializers and init blocks in the order they are written. This
        // bind must therefore stay above the STR_ properties, which read application while the
        // object is being built.
        getVmaComponent().bind(this)
    }

    /**
     * Read only in reportToServer. When true and the channel's major is still 0 after a successful
     * report, the uid and major/minor exchange starts.
     */
    var needMajorMinor: Boolean = false//是否需要获取 major minor 并上报
    /**
     * Passed unchanged to reportDtuResult, getMajorMinor and submitMajorMinor. It may be null when
     * those calls run.
     */
    var taskId: String? = null

    //4路串口 检测串口
    internal val checkSerials: Array<HiroSerial?> = HiroSerialManager.hiroSerials

    /**
     * Resolved once, during construction, from application. That is why these lines must come
     * after the init block that injects application.
     */
    private val STR_SERIAL_NORMAL: String = application.getString(R.string.serial_check_normal)//检测测试模式
    private val STR_REPORT_SUCCESS: String = application.getString(R.string.report_success)//上报成功
    internal val STR_REPORT_FAILED: String = application.getString(R.string.report_failed)//上报失败

    //4路更新列表
    val msgBeans by lazy { createMsgBeans() }

    //4路返回状态码
    val statusBeans: Array<MutableLiveData<Int>> by lazy { createStatusBeans() }

    /**
     * Slot pos is filled from the eleventh length-prefixed field of a 0x0B reply. It is then sent
     * as deviceSnCode and passed to submitMajorMinor. A 0x01 frame resets it to empty.
     */
    var macs: Array<String> = arrayOf("", "", "", "")//以每个通道的序列号为唯一标志符
    /**
     * This class only ever sets these to empty, in the 0x01 reset branch. They are still sent as
     * version in every report.
     */
    var versions: Array<String> = arrayOf("", "", "", "")//以每个通道的版本号为唯一标志符
    /**
     * Each channel's list only grows as the 0x10, 0x0B, 0x0E and 0x12 branches add entries, and
     * only the 0x01 reset clears it. reportToServer sends the whole list as it stands when the
     * 0x0B branch finishes, so earlier blocks are included and later ones are not.
     */
    var autoProps: Array<ArrayList<DtuResultUpProps>> =
        arrayOf(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())

    /**
     * 各自的检测到的按键情况
     */
    private var currentIndexes: Array<Int> = arrayOf(0, 0, 0, 0)
    /**
     * plus is set by a 0x0C frame with data[3] = 1, and delete by one with data[3] = 2.
     * bothButtonsPressed needs both flags to be true.
     */
    private val buttonBeans: Array<ButtonBean> =
        arrayOf(
            ButtonBean(plus = false, delete = false),
            ButtonBean(plus = false, delete = false),
            ButtonBean(plus = false, delete = false),
            ButtonBean(plus = false, delete = false)
        )
    /**
     * Filled from the major and minor fields of a 0x0B reply. reportToServer treats a major of 0
     * as the trigger for fetching remote values.
     */
    private var majors: IntArray = intArrayOf(0, 0, 0, 0)
    private var minors: IntArray = intArrayOf(0, 0, 0, 0)

    /**
     * Holds what deviceBuz.getMajorMinor returned for each channel. Its values list is searched
     * for the property codes uid, major and minor. A 0x01 reset sets it back to null.
     */
    private var majorminorRemote: Array<MajorMinorPo?> = arrayOfNulls<MajorMinorPo>(4)
    /**
     * True until resetDtu runs for that channel, and set back to true only by a 0x01 reset frame.
     * While false, any 0x0D reply on that channel ends in the failure branch of parse.
     */
    private var needAcceptLocalMajorMinorDataFlag: BooleanArray =
        booleanArrayOf(true, true, true, true)

    //安定时间最大时间
    private val ALLCOUNT: Int = 30

    /**
     * One Handler per channel, all on the main Looper. ButtonCheckTask therefore runs on the main
     * thread, and each channel's pending checks can be cancelled on their own.
     */
    private val handlers: Array<Handler> by lazy { createHandlers() }
    /**
     * One Runnable per channel, each holding its own index. The same instance is re-posted while
     * it polls.
     */
    private val buttonCheckTasks: Array<ButtonCheckTask> by lazy {
        arrayOf(
            ButtonCheckTask(0),
            ButtonCheckTask(1),
            ButtonCheckTask(2),
            ButtonCheckTask(3)
        )
    }
    /**
     * Built lazily by createReceivers with this view model. Slot i is registered on
     * checkSerials[i] in startListener and unregistered in onCleared.
     */
    private val receivers: Array<IReceiver> by lazy { createReceivers(this) }

    /**
     * 启动串口监听工作
     */
    fun startListener() {
        (0..3).forEach { i ->
            checkSerials[i]?.serial?.register(receivers[i])
        }
    }


    /**
     * 串口回调的命令方式
     */
    internal fun parse(data: ByteArray, serial: Serial, pos: Int) {
        // The whole frame is logged as hex before dispatch. Each branch below then tests data[2],
        // after a minimum-size guard so that data[2] and data[3] exist.
        val str = ByteUtils.byteToHex(data)
        Logger.d(str)


        // Clears every per-channel field and cancels pending button checks. This lets a channel
        // start a new run from a clean state without touching the other three channels.
        if (data.size >= 3 && data[2] == 0x01.toByte()) { //直接重置
            macs[pos] = ""
            versions[pos] = ""
            autoProps[pos].clear()
            buttonBeans[pos].clear()
            majors[pos] = 0
            minors[pos] = 0
            currentIndexes[pos] = 0
            majorminorRemote[pos] = null
            needAcceptLocalMajorMinorDataFlag[pos] = true

            // Drops any queued ButtonCheckTask for this channel. Without this, an old countdown
            // could keep posting results into the new run.
            handlers[pos].removeCallbacksAndMessages(null)
            serial.write(byteArrayOf())
            // Status -1 is sent only here. It marks the channel as reset, as opposed to the 0 and
            // 1 sent elsewhere.
            sendToUI(-1, pos)
            return
        } else if (data.size >= 3 && data[2] == 0x21.toByte()) {
            sendToUI(CmdBean("收到0x21指令，开始解析数据", 1), pos)
            // Parsing goes ahead only when data[4] is 3 and data[6] is 1. Any other content falls
            // through to the failure messages after this block.
            if (data.size > 8 && data[4] == 0x03.toByte() && data[6] == 0x01.toByte()) {
                //电源板,电池板,分别一路,一共两路
                if (!fieldsFit(data, 8, 2, pos)) return
                // The first string starts at index 8, and its length is the byte just before it,
                // at index 7.
                val str1Len: Byte = data[7]
                val str1: String = String(
                    data, 8, str1Len.toInt(),
                    charset = Charsets.UTF_8
                )
                // The second string's length byte comes right after the first string. Example:
                // data[7] = 3 puts str1 at 8..10, the length byte at 11, and str2 from 12. Here
                // data[7] + 8 works out to 11.
                val str2Len: Byte = data[data[7] + 8 + 1 - 1]//7为1路的长度,8为第二路,减一位为长度.下标从0开始
                val str2: String = String(
                    data,
                    8 + data[7] + 1, str2Len.toInt(),
                    charset = Charsets.UTF_8
                )

                // Elvis binds tighter than the comparisons, so text that does not parse becomes
                // -100 and fails. The check passes only when str1 is within 3.5..4.5 and str2
                // within 11.5..13.
                if (str1.toFloatOrNull() ?: -100f < 3.5f || str1.toFloatOrNull()
                        ?: -100f > 4.5f || str2.toFloatOrNull()
                        ?: -100f < 11.5f || str2.toFloatOrNull()
                        ?: -100f > 13f
                ) {
                    //返回0x21,0x03数据
                    sendToUI(CmdBean(ByteUtils.byteToHex(data) + "", 0), pos)
                    sendToUI(CmdBean(str1 + "," + str2 + "", 0), pos)
                    sendToUI(0, pos)
                    return
                }
                sendToUI(CmdBean(ByteUtils.byteToHex(data) + "" + str1 + "" + str2 + "", 1), pos)
                //下发mac地址
                var mac = Hawk.get<String>(SEND_MAC).orEmpty()
                mac = mac.replace(":", "")
                mac = mac.replace("-", "")

                // Any length other than 12 after stripping sends a frame that carries no MAC
                // characters.
                if (mac.length != 12)//mac地址不对,置空
                    mac = ""
                val macChars = mac.toCharArray()

                // Frame layout with a 12-character MAC: 17 bytes in all. Byte 0 is 0x55, byte 1 is
                // 17, byte 2 is 0x0A and byte 3 is 12. Bytes 4..15 hold the characters and byte 16
                // is the XOR. With an empty MAC the frame is 5 bytes, and byte 4 is the checksum.
                val vec = ByteArray(macChars.size + 5)
                vec[0] = 0x55.toByte()
                vec[1] = vec.size.toByte()
                vec[2] = 0x0A.toByte()
                vec[3] = macChars.size.toByte()
                for (i in macChars.indices) {
                    // Each character's code is cut to one byte. This is exact for the hex digits a
                    // 12-character MAC holds.
                    vec[i + 4] = macChars[i].code.toByte()
                }
                // getXorByte skips the last slot, so the checksum covers every byte before it.
                vec[vec.size - 1] = this.getXorByte(vec)
                serial.write(vec)
                sendToUI(CmdBean("开始下发MAC地址", 2), pos)
                return
            }
            sendToUI(CmdBean(ByteUtils.byteToHex(data) + "", 0), pos)
            sendToUI(0, pos)
            return
        } else if (data.size >= 3 && data[2] == 0x02.toByte()) {
            sendToUI(CmdBean(STR_SERIAL_NORMAL, 1), pos)
            serial.write(byteArrayOf())
            sendToUI(CmdBean("", 1), pos)
            return
        } else if (data.size > 3 && data[2] == 0x0A.toByte()) {
            //mac地址下发成功
            sendToUI(CmdBean("MAC地址下发成功", 1), pos)
            serial.write(byteArrayOf())
            return
        } else if (data.size > 3 && data[2] == 0x10.toByte()) {
            //返回机器码，进入按键测试
            if (!fieldsFit(data, 4, 1, pos)) return
            // data[3] is the length of the machine code, and fieldsFit above has already checked
            // that the code fits inside the frame.
            val buffer = ByteArray(data[3].toInt() and 0xFF) { data[4 + it] }
            val picNumber = String(buffer)
            sendToUI(CmdBean("" + picNumber, 1), pos)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "PicNumber"
                name = "PicNumber"
                reportValue = picNumber
            })
            sendToUI(CmdBean("", 2), pos)
            sendToUI(CmdBean("正在获取按键信息,请按下按键1，2", 2), pos)
            // Starts the button polling: the first check runs one second from now, and
            // ButtonCheckTask then re-posts itself.
            handlers[pos].postDelayed(buttonCheckTasks[pos], 1000L)

            return
        } else if (data.size > 3 && data[2] == 0x0B.toByte()) {
            Logger.d(ByteUtils.byteToHex(data))
            // 按键测试未通过，直接返回
            if (!bothButtonsPressed(pos)) {
                return
            }
            // Only the first 17 fields are checked here. The UUID, major and minor fields after
            // them are read inside try blocks instead.
            if (!fieldsFit(data, 4, 17, pos)) return
            // Every field below follows the same chain: the content starts at index, and its
            // length is at index - 1. The next content starts at index + len + 1. Example:
            // flashStrLen 5 puts Flash at 4..8, the Gsensor length at 9 and its content from 10.
            val flashStrLen: Int = data[3].toInt()
            val flashStr = String(data, 4, flashStrLen, charset = Charsets.UTF_8)

            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Flash"
                name = "Flash"
                reportValue = flashStr
            })

            //Gsensor
            val gsensorIndex: Int = 4 + flashStrLen + 1
            val gsensorStrLen: Int = data[gsensorIndex - 1].toInt()
            val gsensorStr = String(data, gsensorIndex, gsensorStrLen, charset = Charsets.UTF_8)
            Logger.d("gensor:" + gsensorStr)

            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Gsensor"
                name = "Gsensor"
                reportValue = gsensorStr
            })
            sendToUI(CmdBean("Flash:" + flashStr + "  Gsensor:" + gsensorStr + "", 1), pos)

            val startIndex: Int = gsensorIndex + gsensorStrLen + 1

            val strLen: Int = data[startIndex - 1].toInt()
            val str1 = String(data, startIndex, strLen, charset = Charsets.UTF_8)
            Logger.d("" + str1)

            autoProps[pos].add(DtuResultUpProps().apply {
                code = ""
                name = ""
                reportValue = str1
            })
            sendToUI(CmdBean("" + str1 + "", 1), pos)


            //电池
            val startIndex2: Int = startIndex + strLen + 1
            val len2: Int = data[startIndex2 - 1].toInt()
            val str2 = String(data, startIndex2, len2, charset = Charsets.UTF_8)
            Logger.d("baton:" + str2)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Battery_On"
                name = "Battery_On"
                reportValue = str2
            })
            val startIndex3: Int = startIndex2 + len2 + 1
            val len3: Int = data[startIndex3 - 1].toInt()
            val str3 = String(data, startIndex3, len3, charset = Charsets.UTF_8)
            Logger.d("batoff:" + str3)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Battery_Off"
                name = "Battery_Off"
                reportValue = str3
            })
            sendToUI(CmdBean("Battery_on:" + str2 + "Battery_off:" + str3 + "", 1), pos)


            //wifi相关
            val startIndex5: Int = startIndex3 + len3 + 1
            val len5: Int = data[startIndex5 - 1].toInt()
            val str5 = String(data, startIndex5, len5, charset = Charsets.UTF_8)
            Logger.d("wifi_mac:" + str5)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Wifi_Mac"
                name = "Wifi_Mac"
                reportValue = str5
            })
            sendToUI(CmdBean("Wifi_MAC:" + str5 + "", 1), pos)
            val startIndex6: Int = startIndex5 + len5 + 1
            val len6: Int = data[startIndex6 - 1].toInt()
            val str6 = String(data, startIndex6, len6, charset = Charsets.UTF_8)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = ""
                name = ""
                reportValue = str6
            })
            sendToUI(CmdBean("" + str6 + "", 1), pos)
            val startIndex7: Int = startIndex6 + len6 + 1
            val len7: Int = data[startIndex7 - 1].toInt()
            val str7 = String(data, startIndex7, len7, charset = Charsets.UTF_8)
            Logger.d("wifi_rssi:" + str7)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Wifi_Rssi"
                name = "Wifi_Rssi"
                reportValue = str7
            })
            sendToUI(CmdBean("Wifi_Rssi:" + str7 + "", 1), pos)
            val startIndex8: Int = startIndex7 + len7 + 1
            val len8: Int = data[startIndex8 - 1].toInt()
            val str8 = String(data, startIndex8, len8, charset = Charsets.UTF_8)
            Logger.d("wifi_search_mac:" + str8)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Search_Mac"
                name = "Search_Mac"
                reportValue = str8
            })
            sendToUI(CmdBean("Wifi_Search_MAC:" + str8 + "", 1), pos)

            val startIndex9: Int = startIndex8 + len8 + 1
            val len9: Int = data[startIndex9 - 1].toInt()
            val str9 = String(data, startIndex9, len9, charset = Charsets.UTF_8)
            Logger.d("" + str9)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = ""
                reportValue = str9
            })
            sendToUI(CmdBean("Gsm_Version:" + str9 + "", 1), pos)
            val startIndex10: Int = startIndex9 + len9 + 1
            val len10: Int = data[startIndex10 - 1].toInt()
            val str10 = String(data, startIndex10, len10, charset = Charsets.UTF_8)
            Logger.d("" + str10)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = ""
                reportValue = str10
            })
            // This field becomes the channel's device serial. It is the deviceSnCode in the report
            // and the first argument to submitMajorMinor.
            this.macs[pos] = str10 //收集mac地址
            sendToUI(CmdBean("" + str10 + "", 1), pos)

            val startIndex11: Int = startIndex10 + len10 + 1
            val len11: Int = data[startIndex11 - 1].toInt()
            val str11 = String(data, startIndex11, len11, charset = Charsets.UTF_8)
            Logger.d("gsm_iccid:" + str11)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Gsm_Iccid"
                reportValue = str11
            })
            sendToUI(CmdBean("Gsm_Iccid:" + str11 + "", 1), pos)
            val startIndex12: Int = startIndex11 + len11 + 1
            val len12: Int = data[startIndex12 - 1].toInt()
            val str12 = String(data, startIndex12, len12, charset = Charsets.UTF_8)
            Logger.d("" + str12)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = ""
                reportValue = str12
            })
            sendToUI(CmdBean("" + str12 + "", 1), pos)

            val startIndex13: Int = startIndex12 + len12 + 1
            val len13: Int = data[startIndex13 - 1].toInt()
            val str13 = String(data, startIndex13, len13, charset = Charsets.UTF_8)
            Logger.d("" + str13)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = ""
                reportValue = str13
            })
            sendToUI(CmdBean("" + str13 + "", 1), pos)

            val startIndex14: Int = startIndex13 + len13 + 1
            val len14: Int = data[startIndex14 - 1].toInt()
            val str14 = String(data, startIndex14, len14, charset = Charsets.UTF_8)
            Logger.d("socket:" + str14)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Socket"
                reportValue = str14
            })
            sendToUI(CmdBean("Socket:" + str14 + "", 1), pos)

            val startIndex15: Int = startIndex14 + len14 + 1
            val len15: Int = data[startIndex15 - 1].toInt()
            val str15 = String(data, startIndex15, len15, charset = Charsets.UTF_8)
            Logger.d("bluetooth:" + str15)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Bluetooth_Mac"
                reportValue = str15
            })
            sendToUI(CmdBean("Bluetooth_Mac:" + str15 + "", 1), pos)

            val startIndex16: Int = startIndex15 + len15 + 1
            val len16: Int = data[startIndex16 - 1].toInt()
            val str16 = String(data, startIndex16, len16, charset = Charsets.UTF_8)
            Logger.d("" + str16)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = ""
                reportValue = str16
            })
            sendToUI(CmdBean("Mcu_Version:" + str16 + "", 1), pos)


            //uuid major minor 解析
            val startIndex17: Int = startIndex16 + len16 + 1
            // A missing or short UUID field throws an index exception here. The exception is only
            // printed, and the report below still goes out.
            try {
                val len17: Int = data[startIndex17 - 1].toInt()
                val str17 = String(data, startIndex17, len17, charset = Charsets.UTF_8)
                Logger.d("uuid:" + str17)
                autoProps[pos].add(DtuResultUpProps().apply {
                    code = "UUID"
                    reportValue = str17
                })
                sendToUI(CmdBean("UUID:" + str17, 1), pos)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // Adding a Byte to an Int gives an Int, so this skips the UUID field by its own
                // length byte. It matches startIndex17 + len17 + 1 above.
                val startIndex18 = startIndex17 + data[startIndex17 - 1] + 1
                val len18: Int = data[startIndex18 - 1].toInt()
                val str18 = String(data, startIndex18, len18, charset = Charsets.UTF_8)
                val startIndex19 = startIndex18 + len18 + 1
                val len19: Int = data[startIndex19 - 1].toInt()
                val str19 = String(data, startIndex19, len19, charset = Charsets.UTF_8)
                // Text that is not a number throws NumberFormatException. Major and minor are then
                // skipped together and majors[pos] stays 0. With needMajorMinor set, that later
                // starts the remote fetch.
                val major: Int = Integer.parseInt(str18)
                val minor: Int = Integer.parseInt(str19)
                Logger.d("major", major)
                Logger.d("minor", minor)
                majors[pos] = major
                minors[pos] = minor
                autoProps[pos].add(
                    DtuResultUpProps(
                        code = "major",
                        reportValue = major.toString()
                    )
                )
                autoProps[pos].add(
                    DtuResultUpProps(
                        code = "minor",
                        reportValue = minor.toString()
                    )
                )
                sendToUI(CmdBean("Major:" + major + " Minor:" + minor, 1), pos)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            sendToUI(CmdBean("开始上报服务器", 2), pos)
            // Runs whether or not the UUID and major/minor fields were present, so a report is
            // made once the 17 checked fields have been read.
            reportToServer(pos)
            return
        } else if (data.size > 4 && data[2] == 0x0E.toByte()) {
            // Checks all 41 length-prefixed fields up front. The chain below can then read them
            // without going out of bounds.
            if (!fieldsFit(data, 4, 41, pos)) return
            val len: Int = data[3].toInt()
            val str = String(data, 4, len, charset = Charsets.UTF_8)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Sensor_Measure_Stability"
                reportValue = str
            })
            Logger.d("" + str)
            sendToUI(CmdBean("" + str + "", 1), pos)
            val startIndex2: Int = 4 + len + 1
            val len2: Int = data[startIndex2 - 1].toInt()
            val str2 = String(data, startIndex2, len2, charset = Charsets.UTF_8)
            Logger.d("" + str2)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "LibraryTemp_Sensor_Offset"
                reportValue = str2
            })
            sendToUI(CmdBean("" + str2 + "", 1), pos)
            val startIndex3: Int = startIndex2 + len2 + 1
            val len3: Int = data[startIndex3 - 1].toInt()
            val str3 = String(data, startIndex3, len3, charset = Charsets.UTF_8)
            Logger.d("" + str3)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Defrost_Sensor_Offset"
                reportValue = str3
            })
            sendToUI(CmdBean("" + str3 + "", 1), pos)
            val startIndex4: Int = startIndex3 + len3 + 1
            val len4: Int = data[startIndex4 - 1].toInt()
            val str4 = String(data, startIndex4, len4, charset = Charsets.UTF_8)
            Logger.d("" + str4)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Temp_Transfer"
                reportValue = str4
            })
            sendToUI(CmdBean("" + str4 + "", 1), pos)
            val startIndex5: Int = startIndex4 + len4 + 1
            val len5: Int = data[startIndex5 - 1].toInt()
            val str5 = String(data, startIndex5, len5, charset = Charsets.UTF_8)
            Logger.d("" + str5)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "TempController_Offset"
                reportValue = str5
            })
            sendToUI(CmdBean("" + str5 + "", 1), pos)
            val startIndex6: Int = startIndex5 + len5 + 1
            val len6: Int = data[startIndex6 - 1].toInt()
            val str6 = String(data, startIndex6, len6, charset = Charsets.UTF_8)
            Logger.d("" + str6)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "Temp_Set"
                reportValue = str6
            })
            sendToUI(CmdBean("" + str6 + "", 1), pos)
            val startIndex7: Int = startIndex6 + len6 + 1
            val len7: Int = data[startIndex7 - 1].toInt()
            val str7 = String(data, startIndex7, len7, charset = Charsets.UTF_8)
            Logger.d("" + str7)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "MinumumTemp_set"
                reportValue = str7
            })
            sendToUI(CmdBean("" + str7 + "", 1), pos)
            val startIndex8: Int = startIndex7 + len7 + 1
            val len8: Int = data[startIndex8 - 1].toInt()
            val str8 = String(data, startIndex8, len8, charset = Charsets.UTF_8)
            Logger.d("" + str8)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "MaxTemp_Set"
                reportValue = str8
            })
            sendToUI(CmdBean("" + str8 + "", 1), pos)
            val startIndex9: Int = startIndex8 + len8 + 1
            val len9: Int = data[startIndex9 - 1].toInt()
            val str9 = String(data, startIndex9, len9, charset = Charsets.UTF_8)
            Logger.d("压缩机上电后的延时:" + str9)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "PowerOn_Dalay"
                reportValue = str9
            })
            sendToUI(CmdBean("压缩机上电后的延时:" + str9 + "", 1), pos)
            val startIndex10: Int = startIndex9 + len9 + 1
            val len10: Int = data[startIndex10 - 1].toInt()
            val str10 = String(data, startIndex10, len10, charset = Charsets.UTF_8)
            Logger.d("压机最短停机时间:" + str10)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "MinumumShutdownTime"
                reportValue = str10
            })
            sendToUI(CmdBean("压机最短停机时间:" + str10 + "", 1), pos)
            val startIndex11: Int = startIndex10 + len10 + 1
            val len11: Int = data[startIndex11 - 1].toInt()
            val str11 = String(data, startIndex11, len11, charset = Charsets.UTF_8)
            Logger.d("" + str11)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "FaultRefrigerationTime"
                reportValue = str11
            })
            sendToUI(CmdBean("" + str11 + "", 1), pos)
            val startIndex12: Int = startIndex11 + len11 + 1
            val len12: Int = data[startIndex12 - 1].toInt()
            val str12 = String(data, startIndex12, len12, charset = Charsets.UTF_8)
            Logger.d("强制制冷持续时间:" + str12)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "ForceRefrigerationTime"
                reportValue = str12
            })
            sendToUI(CmdBean("强制制冷持续时间:" + str12 + "", 1), pos)
            val startIndex13: Int = startIndex12 + len12 + 1
            val len13: Int = data[startIndex13 - 1].toInt()
            val str13 = String(data, startIndex13, len13, charset = Charsets.UTF_8)
            Logger.d("强制制冷后跳过温度报警:" + str13)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "ForceRefrigerationAlarm"
                reportValue = str13
            })
            sendToUI(CmdBean("强制制冷后跳过温度报警:" + str13 + "", 1), pos)
            val startIndex14: Int = startIndex13 + len13 + 1
            val len14: Int = data[startIndex14 - 1].toInt()
            val str14 = String(data, startIndex14, len14, charset = Charsets.UTF_8)
            Logger.d("" + str14)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostType"
                reportValue = str14
            })
            sendToUI(CmdBean("" + str14 + "", 1), pos)
            val startIndex15: Int = startIndex14 + len14 + 1
            val len15: Int = data[startIndex15 - 1].toInt()
            val str15 = String(data, startIndex15, len15, charset = Charsets.UTF_8)
            Logger.d("" + str15)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostInterval"
                reportValue = str15
            })
            sendToUI(CmdBean("" + str15 + "", 1), pos)
            val startIndex16: Int = startIndex15 + len15 + 1
            val len16: Int = data[startIndex16 - 1].toInt()
            val str16 = String(data, startIndex16, len16, charset = Charsets.UTF_8)
            Logger.d("" + str16)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostEndTemp"
                reportValue = str16
            })
            sendToUI(CmdBean("" + str16 + "", 1), pos)
            val startIndex17: Int = startIndex16 + len16 + 1
            val len17: Int = data[startIndex17 - 1].toInt()
            val str17 = String(data, startIndex17, len17, charset = Charsets.UTF_8)
            Logger.d("最长除霜持续时间:" + str17)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "MaxDefrostDuration"
                reportValue = str17
            })
            sendToUI(CmdBean("最长除霜持续时间:" + str17 + "", 1), pos)
            val startIndex18: Int = startIndex17 + len17 + 1
            val len18: Int = data[startIndex18 - 1].toInt()
            val str18 = String(data, startIndex18, len18, charset = Charsets.UTF_8)
            Logger.d("除霜开始延时:" + str18)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostStartDelay"
                reportValue = str18
            })
            sendToUI(CmdBean("除霜开始延时:" + str18 + "", 1), pos)
            val startIndex19: Int = startIndex18 + len18 + 1
            val len19: Int = data[startIndex19 - 1].toInt()
            val str19 = String(data, startIndex19, len19, charset = Charsets.UTF_8)
            Logger.d("" + str19)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostShowTemp"
                reportValue = str19
            })
            sendToUI(CmdBean("" + str19 + "", 1), pos)
            val startIndex20: Int = startIndex19 + len19 + 1
            val len20: Int = data[startIndex20 - 1].toInt()
            val str20 = String(data, startIndex20, len20, charset = Charsets.UTF_8)
            Logger.d("除霜后的排水时间:" + str20)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostedDewaterTime"
                reportValue = str20
            })
            sendToUI(CmdBean("除霜后的排水时间:" + str20 + "", 1), pos)
            val startIndex21: Int = startIndex20 + len20 + 1
            val len21: Int = data[startIndex21 - 1].toInt()
            val str21 = String(data, startIndex21, len21, charset = Charsets.UTF_8)
            Logger.d("除霜后的报警忽略:" + str21)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DeFrostIgnoreAlarm"
                reportValue = str21
            })
            sendToUI(CmdBean("除霜后的报警忽略:" + str21 + "", 1), pos)
            val startIndex22: Int = startIndex21 + len21 + 1
            val len22: Int = data[startIndex22 - 1].toInt()
            val str22 = String(data, startIndex22, len22, charset = Charsets.UTF_8)
            Logger.d("" + str22)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "LowTempAlarmTemp"
                reportValue = str22
            })
            sendToUI(CmdBean("" + str22 + "", 1), pos)
            val startIndex23: Int = startIndex22 + len22 + 1
            val len23: Int = data[startIndex23 - 1].toInt()
            val str23 = String(data, startIndex23, len23, charset = Charsets.UTF_8)
            Logger.d("" + str23)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "HighTempAlarmTemp"
                reportValue = str23
            })
            sendToUI(CmdBean("" + str23 + "", 1), pos)
            val startIndex24: Int = startIndex23 + len23 + 1
            val len24: Int = data[startIndex24 - 1].toInt()
            val str24 = String(data, startIndex24, len24, charset = Charsets.UTF_8)
            Logger.d("上电温度报警延迟:" + str24)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "PowerOnTempAlarmDelay"
                reportValue = str24
            })
            sendToUI(CmdBean("上电温度报警延迟:" + str24 + "", 1), pos)
            val startIndex25: Int = startIndex24 + len24 + 1
            val len25: Int = data[startIndex25 - 1].toInt()
            val str25 = String(data, startIndex25, len25, charset = Charsets.UTF_8)
            Logger.d("" + str25)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "TempAlarmDelay"
                reportValue = str25
            })
            sendToUI(CmdBean("" + str25 + "", 1), pos)
            val startIndex26: Int = startIndex25 + len25 + 1
            val len26: Int = data[startIndex26 - 1].toInt()
            val str26 = String(data, startIndex26, len26, charset = Charsets.UTF_8)
            Logger.d("门开1功能开启:" + str26)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen1_FuncOn"
                reportValue = str26
            })
            sendToUI(CmdBean("门开1功能开启:" + str26 + "", 1), pos)
            val startIndex27: Int = startIndex26 + len26 + 1
            val len27: Int = data[startIndex27 - 1].toInt()
            val str27 = String(data, startIndex27, len27, charset = Charsets.UTF_8)
            Logger.d("门开2功能开启:" + str27)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen2_FuncOn"
                reportValue = str27
            })
            sendToUI(CmdBean("门开2功能开启:" + str27 + "", 1), pos)
            val startIndex28: Int = startIndex27 + len27 + 1
            val len28: Int = data[startIndex28 - 1].toInt()
            val str28 = String(data, startIndex28, len28, charset = Charsets.UTF_8)
            Logger.d("门开1开始计时:" + str28)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen1_TimeCalc"
                reportValue = str28
            })
            sendToUI(CmdBean("门开1开始计时:" + str28 + "", 1), pos)
            val startIndex29: Int = startIndex28 + len28 + 1
            val len29: Int = data[startIndex29 - 1].toInt()
            val str29 = String(data, startIndex29, len29, charset = Charsets.UTF_8)
            Logger.d("门开2开始计时:" + str29)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen2_TimeCalc"
                reportValue = str29
            })
            sendToUI(CmdBean("门开2开始计时:" + str29 + "", 1), pos)
            val startIndex30: Int = startIndex29 + len29 + 1
            val len30: Int = data[startIndex30 - 1].toInt()
            val str30 = String(data, startIndex30, len30, charset = Charsets.UTF_8)
            Logger.d("门开1开关门计数:" + str30)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen1_OpenCloseCount"
                reportValue = str30
            })
            sendToUI(CmdBean("门开1开关门计数:" + str30 + "", 1), pos)
            val startIndex31: Int = startIndex30 + len30 + 1
            val len31: Int = data[startIndex31 - 1].toInt()
            val str31 = String(data, startIndex31, len31, charset = Charsets.UTF_8)
            Logger.d("门开2开关门计数:" + str31)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen2_OpenCloseCount"
                reportValue = str31
            })
            sendToUI(CmdBean("门开2开关门计数:" + str31 + "", 1), pos)

            val startIndex32: Int = startIndex31 + len31 + 1
            val len32: Int = data[startIndex32 - 1].toInt()
            val str32 = String(data, startIndex32, len32, charset = Charsets.UTF_8)
            Logger.d("门开2功能切换:" + str32)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen2_FuncSwitch"
                reportValue = str32
            })
            sendToUI(CmdBean("门开2功能切换:" + str32 + "", 1), pos)
            val startIndex33: Int = startIndex32 + len32 + 1
            val len33: Int = data[startIndex33 - 1].toInt()
            val str33 = String(data, startIndex33, len33, charset = Charsets.UTF_8)
            Logger.d("门开报警强制制冷:" + str33)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpen_FoceRefrigeration"
                reportValue = str33
            })
            sendToUI(CmdBean("门开报警强制制冷:" + str33 + "", 1), pos)
            val startIndex34: Int = startIndex33 + len33 + 1
            val len34: Int = data[startIndex34 - 1].toInt()
            val str34 = String(data, startIndex34, len34, charset = Charsets.UTF_8)
            Logger.d("" + str34)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "ExternalInputConfiguration"
                reportValue = str34
            })
            sendToUI(CmdBean("" + str34 + "", 1), pos)
            val startIndex35: Int = startIndex34 + len34 + 1
            val len35: Int = data[startIndex35 - 1].toInt()
            val str35 = String(data, startIndex35, len35, charset = Charsets.UTF_8)
            Logger.d("门开报警检测延时:" + str35)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DoorOpenAlarmCheckDelay"
                reportValue = str35
            })
            sendToUI(CmdBean("门开报警检测延时:" + str35 + "", 1), pos)
            val startIndex36: Int = startIndex35 + len35 + 1
            val len36: Int = data[startIndex36 - 1].toInt()
            val str36 = String(data, startIndex36, len36, charset = Charsets.UTF_8)
            Logger.d("" + str36)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "EnableAlarm"
                reportValue = str36
            })
            sendToUI(CmdBean("" + str36 + "", 1), pos)
            val startIndex37: Int = startIndex36 + len36 + 1
            val len37: Int = data[startIndex37 - 1].toInt()
            val str37 = String(data, startIndex37, len37, charset = Charsets.UTF_8)
            Logger.d("" + str37)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "EnableKeyboard"
                reportValue = str37
            })
            sendToUI(CmdBean("" + str37 + "", 1), pos)

            val startIndex38: Int = startIndex37 + len37 + 1
            val len38: Int = data[startIndex38 - 1].toInt()
            val str38 = String(data, startIndex38, len38, charset = Charsets.UTF_8)
            Logger.d("" + str38)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "EnableBeep"
                reportValue = str38
            })
            sendToUI(CmdBean("" + str38 + "", 1), pos)

            val startIndex39: Int = startIndex38 + len38 + 1
            val len39: Int = data[startIndex39 - 1].toInt()
            val str39 = String(data, startIndex39, len39, charset = Charsets.UTF_8)
            Logger.d("启用RTC实时时钟:" + str39)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "EnableRTC"
                reportValue = str39
            })
            sendToUI(CmdBean("启用RTC实时时钟:" + str39 + "", 1), pos)

            val startIndex40: Int = startIndex39 + len39 + 1
            val len40: Int = data[startIndex40 - 1].toInt()
            val str40 = String(data, startIndex40, len40, charset = Charsets.UTF_8)
            Logger.d("除霜事件小时设定:" + str40)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostHourSet"
                reportValue = str40
            })
            sendToUI(CmdBean("除霜事件小时设定:" + str40 + "", 1), pos)

            val startIndex41: Int = startIndex40 + len40 + 1
            val len41: Int = data[startIndex41 - 1].toInt()
            val str41 = String(data, startIndex41, len41, charset = Charsets.UTF_8)
            Logger.d("除霜事件分钟设定:" + str41)
            autoProps[pos].add(DtuResultUpProps().apply {
                code = "DefrostMinSet"
                reportValue = str41
            })
            sendToUI(CmdBean("除霜事件分钟设定:" + str41 + "", 1), pos)

            // Adds the button result as text, for example "true", to the same list as the
            // parameters. It is reported together with them.
            val buttonParam = DtuResultUpProps()
            buttonParam.code = "buttonResult"
            buttonParam.reportValue = bothButtonsPressed(pos).toString()
            autoProps[pos].add(buttonParam)

            // Waits one second on viewModelScope before writing to the serial port, so parse
            // returns straight away.
            viewModelScope.launch {
                delay(1000)
                sendToUI(CmdBean("开始获取其他参数", 2), pos)
                serial.write(byteArrayOf())
            }
            return
        } else if (data.size > 4 && data[2] == 0x12.toByte()) {
            //返回节能模式上调温度,休眠模式上调温度,上电除霜屏蔽时间等
            if (!fieldsFit(data, 4, 17, pos)) return
            // Same length-prefixed chain, written with a moving index. Reading data[index++]
            // consumes the length byte, and index += len skips the content. Example: data[3] = 2
            // reads 4..5, and the next length sits at 6.
            var index: Int = 3
            var len: Int = data[index++].toInt()
            var str: String = String(data, index, len, charset = Charsets.UTF_8)
            val par1 = DtuResultUpProps()
            par1.code = "EnergySavingMode"
            par1.reportValue = str
            autoProps[pos].add(par1)
            Logger.d("节能模式上调温度:" + str)
            sendToUI(CmdBean("节能模式上调温度:" + str + "", 1), pos)
            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            var par = DtuResultUpProps()
            par.code = "SleepMode"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("休眠模式上调温度:" + str)
            sendToUI(CmdBean("休眠模式上调温度:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "PowerDefrostShieldTime"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("上电除霜屏蔽时间:" + str)
            sendToUI(CmdBean("上电除霜屏蔽时间:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "DoorSwitchPolarity"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("" + str)
            sendToUI(CmdBean("" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "DoorSwitchSet"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("" + str)
            sendToUI(CmdBean("" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "DoorSwitchAlarmTime"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("门开关报警时间:" + str)
            sendToUI(CmdBean("门开关报警时间:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "FanOperation"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("风机运行模式:" + str)
            sendToUI(CmdBean("风机运行模式:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "DefrostFanRun"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("除霜时风机运行状态模式:" + str)
            sendToUI(CmdBean("除霜时风机运行状态模式:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "PowerFanDelay"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("上电后风机启动延迟:" + str)
            sendToUI(CmdBean("上电后风机启动延迟:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "DefrostFanDelay"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("除霜后风机启动延迟:" + str)
            sendToUI(CmdBean("除霜后风机启动延迟:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "FanStopTemp"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("风机停止运行温度:" + str)
            sendToUI(CmdBean("风机停止运行温度:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "FanContinueTime"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("风机累计运行时间:" + str)
            sendToUI(CmdBean("风机累计运行时间:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "CancelPowerDefrost"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("取消上电除霜屏蔽的开门次数:" + str)
            sendToUI(CmdBean("取消上电除霜屏蔽的开门次数:" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "LedOutputState"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("" + str)
            sendToUI(CmdBean("" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "InfraredCount"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("" + str)
            sendToUI(CmdBean("" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "LedControl"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("" + str)
            sendToUI(CmdBean("" + str + "", 1), pos)

            index += len
            len = data[index++].toInt()
            str = String(data, index, len, charset = Charsets.UTF_8)
            par = DtuResultUpProps()
            par.code = "LedCurrentCheck"
            par.reportValue = str
            autoProps[pos].add(par)
            Logger.d("" + str)
            sendToUI(CmdBean("" + str + "", 1), pos)
            // No return follows this block. The checks below all test other values of data[2], so
            // a 0x12 frame matches none of them.
            viewModelScope.launch {
                delay(1000)
                serial.write(byteArrayOf())
                sendToUI(CmdBean("正在获取模块信息", 2), pos)
            }
        }
        // Only records which button was pressed. The running ButtonCheckTask or a later 0x0B reply
        // reads these flags.
        if (data.size > 4 && data[2] == 0x0C.toByte()) {
            //返回按键1或2
            if (data[3] == 0x01.toByte()) {
                buttonBeans[pos].plus = true
            } else if (data[3] == 0x02.toByte()) {
                buttonBeans[pos].delete = true
            }
            return
        }
        // This reply is handled three ways: rejected after resetDtu, compared once remote values
        // exist, or ignored when neither applies.
        if (data.size >= 8 && data[2] == 0x0D.toByte()) {
            Logger.d("back minor")
            //返回Major minor数据
            if (!needAcceptLocalMajorMinorDataFlag[pos]) {
                // Reached after resetDtu. The decoded values do not change the outcome, because
                // both paths send the same 0-coded message and stop.
                var major = 0
                var minor = 0
                if (data.size >= 7) {
                    // Each value is big-endian over two unsigned bytes. Example: bytes 0x01 and
                    // 0x2C give 1 * 256 + 44 = 300.
                    major = (data[3].toInt() and 0xFF) * 256 + (data[4].toInt() and 0xFF)
                    minor = (data[5].toInt() and 0xFF) * 256 + (data[6].toInt() and 0xFF)
                }
                if (major != 0 && minor != 0) {
                    sendToUI(CmdBean("", 0), pos)
                    return
                }
                sendToUI(CmdBean("", 0), pos)
                return
            }
            // With no remote values yet, nothing is compared and the frame is dropped.
            if (majorminorRemote[pos] != null) {
                var major = 0
                var minor = 0
                if (data.size >= 7) {
                    major = (data[3].toInt() and 0xFF) * 256 + (data[4].toInt() and 0xFF)
                    minor = (data[5].toInt() and 0xFF) * 256 + (data[6].toInt() and 0xFF)
                }

                var remoteMinor = 0
                var remoteMajor = 0

                // Nothing catches a parse error here. A non-numeric major or minor property
                // therefore throws out of parse.
                majorminorRemote[pos]!!.values.forEach {
                    when (it.propertyCode) {
                        "major" -> {
                            remoteMajor = Integer.parseInt(it.propertyValue)
                        }
                        "minor" -> {
                            remoteMinor = Integer.parseInt(it.propertyValue)
                        }
                    }
                }
                Logger.d("remote:" + remoteMajor + "+" + remoteMinor + ",local:" + major + "," + minor)
                // Shows the major/minor from the 0x0B reply, then the remote pair, then the pair
                // this reply returned, in that order.
                sendToUI(CmdBean("" + majors[pos] + "" + minors[pos] + "", 2), pos)
                sendToUI(CmdBean("" + remoteMajor + "" + remoteMinor + "", 2), pos)
                sendToUI(CmdBean("下发成功 返回Major:" + major + "" + minor + "", 2), pos)

                //比较是否一致，再上报到服务器
                compareMajorMinorAndReport(major, minor, remoteMajor, remoteMinor, pos)
            }
            return
        }
        //返回uuid的设置与取消
        if (data.size > 4 && data[2] == 0x0F.toByte()) {
            // Compares the uid the device reports with the remote uid. On a match, the remote
            // major and minor are sent as a 0x0D frame.
            val str: String = ByteUtils.byteToHex(data)
            var uuid: String = ""
            if (str.length > 8) {
                // Keeps the hex text minus its first six and last two characters.
                uuid = str.substring(6, str.length - 2)
            }
            var uuidRemote: String = ""
            if (majorminorRemote[pos] != null) {
                majorminorRemote[pos]!!.values.forEach {
                    if ("uid" == it.propertyCode) {
                        uuidRemote = it.propertyValue
                    }
                }
            }

            Logger.d("" + uuid + "," + uuidRemote)

            // Compared ignoring case, because the hex text and the remote uid may use different
            // letter cases.
            if (uuid.uppercase() != uuidRemote.uppercase()) {
                sendToUI(CmdBean("UUID设置失败,当前UUID:" + uuid + "", 0), pos)
                return
            }
            // A remote property that will not parse is caught here. The channel then gets the
            // failure message and status 0.
            if (majorminorRemote[pos] != null) {
                try {
                    var major = 0
                    var minor = 0
                    majorminorRemote[pos]!!.values.forEach {
                        when (it.propertyCode) {
                            "major" -> {
                                major = Integer.parseInt(it.propertyValue)
                            }
                            "minor" -> {
                                minor = Integer.parseInt(it.propertyValue)
                            }
                        }
                    }
                    // The 8-byte set frame: 0x55, 8 and 0x0D, then major and minor as two bytes
                    // each, then the XOR. resetDtu builds the same frame with all four value bytes
                    // at zero.
                    val vec = ByteArray(8)
                    vec[0] = 0x55.toByte()
                    vec[1] = vec.size.toByte()
                    vec[2] = 0x0D.toByte()
                    // Splits each value into a high and a low byte. Example: 300 gives 1 and 44,
                    // which the 0x0D reply branch decodes back to 300.
                    vec[3] = (major / 256).toByte()
                    vec[4] = (major % 256).toByte()
                    vec[5] = (minor / 256).toByte()
                    vec[6] = (minor % 256).toByte()
                    vec[7] = this.getXorByte(vec)
                    Logger.d(ByteUtils.byteToHex(vec))
                    sendToUI(CmdBean("", 2), pos)
                    serial.write(vec)

                } catch (e: Exception) {
                    e.printStackTrace()
                    sendToUI(CmdBean("", 0), pos)
                    sendToUI(0, pos)
                }
            } else {
                sendToUI(CmdBean("", 0), pos)
                sendToUI(0, pos)
            }
            return
        }
    }

    /**
     * 对比 major minor
     *
     */
    private fun compareMajorMinorAndReport(
        dtuMajor: Int,
        dtuMinor: Int,
        majorFromServer: Int,
        minorFromServer: Int,
        pos: Int
    ) {
        // Only an exact match on both values is reported. Any difference sends the zeroing frame
        // through resetDtu instead.
        if (dtuMajor == majorFromServer && dtuMinor == minorFromServer) {
            if (majorminorRemote[pos] == null) {
                return
            }

            // If submitMajorMinor throws, failureHandler shows the report-failed text and status
            // 0, and the status-1 lines are skipped.
            viewModelScope.launch(failureHandler(pos)) {

                //汇报修改成功
                deviceBuz.submitMajorMinor(
                    macs[pos],
                    majorminorRemote[pos]?.uid,
                    taskId
                )

                //流程就完全结束了
                sendToUI(CmdBean("已上报服务器", 1), pos)
                sendToUI(1, pos)
            }

        } else {
            //reset
            resetDtu(pos)
        }
    }

    /**
     * Clears the flag before writing, so the device's 0x0D answer to this frame lands in the
     * failure branch of parse. The flag becomes true again only through a 0x01 reset.
     */
    internal fun resetDtu(pos: Int) {
        //reset
        needAcceptLocalMajorMinorDataFlag[pos] = false
        val vec = ByteArray(8)
        vec[0] = 0x55.toByte()
        vec[1] = vec.size.toByte()
        vec[2] = 0x0D.toByte()
        vec[3] = 0
        vec[4] = 0
        vec[5] = 0
        vec[6] = 0
        vec[7] = this.getXorByte(vec)
        // The safe call means nothing is written when this channel has no serial.
        checkSerials[pos]?.serial?.write(vec)
    }

    /**
     * 从 start 起的 count 个字段(每个字段前一字节为其长度)是否都在帧内,不在则该路未通过
     */
    private fun fieldsFit(data: ByteArray, start: Int, count: Int, pos: Int): Boolean {
        // Uses the same layout as the parsers: field contents start at start, each has its length
        // byte just before it, and the next field follows at index + len + 1.
        var index = start
        repeat(count) {
            // A signed length byte of 0x80 or above reads as negative and fails. The parsers also
            // read lengths as signed bytes, so they only run on frames accepted here.
            val len = if (index in 1..data.size) data[index - 1].toInt() else -1
            // A field ending exactly at data.size still passes. Example: size 10, index 7, len 3
            // covers 7..9.
            if (len < 0 || index + len > data.size) {
                sendToUI(CmdBean(ByteUtils.byteToHex(data) + "", 0), pos)
                sendToUI(0, pos)
                return false
            }
            index += len + 1
        }
        return true
    }

    /**
     * 对数据集进行异或运算，得到校验值
     */
    private fun getXorByte(data: ByteArray): Byte {
        // Frames of one byte or none give 0. Otherwise the XOR runs from byte 0 up to the
        // second-last byte, leaving out the slot the checksum goes into. Example: 0x55, 0x08 and
        // 0x0D with zeros after them give 0x50.
        var checksum: Byte = 0
        if (data.size > 1) {
            checksum = data[0]
            (1 until data.size - 1).forEach {
                checksum = checksum xor data[it]
            }
        }
        return checksum
    }

    /**
     * 更新对应通道的消息
     */
    private fun sendToUI(cmdBean: CmdBean, pos: Int) {
        // viewModelScope dispatches on the main thread, where LiveData.value must be set. Messages
        // can therefore be sent from any thread that calls parse.
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
            msgBeans[pos].value = cmdBean
        }

    }


    /**
     * Status codes seen here are -1 after a reset, 0 with failure messages, and 1 when a channel's
     * run ends well.
     */
    private fun sendToUI(status: Int, pos: Int) {
        viewModelScope.launch(CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }) {
            statusBeans[pos].value = status
        }
    }

    /**
     * 请求出错时提示上报失败
     */
    private fun failureHandler(pos: Int): CoroutineExceptionHandler {
        // Used by every server call. Any exception from those coroutines becomes the report-failed
        // text plus status 0 for that channel.
        return CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            sendToUI(CmdBean(STR_REPORT_FAILED, 0), pos)
            sendToUI(0, pos)
        }
    }


    /**
     * Reading handlers and receivers here creates them if they were never used. Unregistering and
     * removing callbacks stops serial callbacks and button checks from reaching a cleared view
     * model.
     */
    override fun onCleared() {
        super.onCleared()
        (0..3).forEach { i ->
            checkSerials[i]?.serial?.unRegister(receivers[i])
            handlers[i].removeCallbacksAndMessages(null)
        }
    }

    /**
     * 上传结果到服务器
     */
    private fun reportToServer(pos: Int, dtuCheckResult: Boolean = true) {
        //汇报表单 上报dtu检测结果
        viewModelScope.launch(failureHandler(pos)) {

            // Sends the channel's properties as collected so far. They are not copied first, so a
            // 0x01 reset during the call also clears the same list that is being reported.
            val dtuResult = deviceBuz.reportDtuResult(
                DtuResultUpParam(
                    deviceSnCode = macs[pos], dtuCheckResult = dtuCheckResult, version = versions[pos],
                    stationCode = padCode, autoProps = autoProps[pos], taskId = taskId
                )
            )
            //汇报服务器成功
            sendToUI(CmdBean(STR_REPORT_SUCCESS, 1), pos)
            // The major/minor exchange runs only for a successful check when needMajorMinor is set
            // and no major came from the device. In that case the final status is sent later by
            // compareMajorMinorAndReport.
            if (dtuCheckResult && needMajorMinor && majors[pos] == 0) {//自检成功&需要major minor
                getMajorMinor(pos)
            } else {
                //流程就完全结束了
                if (dtuCheckResult && dtuResult.result == true) {
                    // Status 1 needs both the local result and a result of exactly true from the
                    // server. A null result counts as failure.
                    sendToUI(1, pos)
                } else {
                    sendToUI(0, pos)
                }
            }
        }
    }

    /**
     * 获取远端的Major,minor并下发uid
     */
    private fun getMajorMinor(pos: Int) {
        //自检成功&需要major minor
        viewModelScope.launch(failureHandler(pos)) {
            //理论上需要获取remote的major minor并且比较,
            majorminorRemote[pos] = deviceBuz.getMajorMinor(taskId)
            // Only the uid property leads to a write. The device's 0x0F reply then goes through
            // the uid comparison in parse.
            if (majorminorRemote[pos] != null) {
                majorminorRemote[pos]?.values?.forEach {
                    if (it.propertyCode == "uid") {
                        // The 20-byte frame: 0x55, 20 and 0x0F, then the uid bytes from index 3,
                        // then the XOR in the last byte. A uid longer than 16 bytes overflows the
                        // array, and failureHandler reports that as a failure.
                        val vec = ByteArray(20)
                        vec[0] = 0x55.toByte()
                        vec[1] = vec.size.toByte()
                        vec[2] = 0x0F.toByte()
                        // Bytes not filled by the uid stay zero, and the checksum covers them as
                        // well.
                        val bytes: ByteArray = ByteUtils.hexStringToBytes(it.propertyValue)
                        for (i in bytes.indices) {
                            vec[i + 3] = bytes[i]
                        }
                        vec[vec.size - 1] = getXorByte(vec)
                        Logger.d(ByteUtils.byteToHex(vec))
                        checkSerials[pos]?.serial?.write(vec)
                    }
                }
            }
        }
    }


    /**
     * Reads the text two characters at a time as base-16 bytes. Example: "ab01" gives 0xAB and
     * 0x01, with 0xAB stored as -85. A character that is not hex throws NumberFormatException.
     */
    fun String.decodeHex(): ByteArray {
        return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    /**
     * A mutable pair of button flags. clear sets both back to false, and only the 0x01 reset
     * branch calls it.
     */
    class ButtonBean(
        var plus: Boolean,
        var delete: Boolean
    ) {
        fun clear() {
            plus = false
            delete = false
        }
    }

    /**
     * One LiveData per channel. parse writes to them through sendToUI.
     */
    private fun createMsgBeans(): Array<MutableLiveData<CmdBean>> {
        return arrayOf(
            MutableLiveData<CmdBean>(),
            MutableLiveData<CmdBean>(),
            MutableLiveData<CmdBean>(),
            MutableLiveData<CmdBean>()
        )
    }

    /**
     * Created empty, so an observer sees no status until the first -1, 0 or 1 is sent.
     */
    private fun createStatusBeans(): Array<MutableLiveData<Int>> {
        return arrayOf(
            MutableLiveData<Int>(),
            MutableLiveData<Int>(),
            MutableLiveData<Int>(),
            MutableLiveData<Int>()
        )
    }

    /**
     * All four Handlers share the main Looper. ButtonCheckTask therefore never runs at the same
     * time as the main-thread LiveData updates.
     */
    private fun createHandlers(): Array<Handler> {
        return Array(4) { Handler(Looper.getMainLooper()) }
    }


    /**
     * 获取两个按键情况
     */
    private fun bothButtonsPressed(pos: Int): Boolean {
        // Both flags must be true. A single press, or the same button pressed twice, does not
        // pass.
        return buttonBeans[pos].delete && buttonBeans[pos].plus
    }

    /**
     * Polls once a second. It starts from the 0x10 branch and stops after ALLCOUNT ticks or as
     * soon as both buttons are pressed.
     */
    private inner class ButtonCheckTask(
        private val pos: Int
    ) : Runnable {
        override fun run() {
            // Counts ticks. The first run comes one second after the 0x10 reply, so the 30th tick,
            // with ALLCOUNT at 30, falls about 30 seconds later.
            ++currentIndexes[pos]
            val pressed = bothButtonsPressed(pos)
            // On the last tick the counter is cleared either way. A pass writes the next request,
            // and a fail only shows the 0-coded message without sending a status.
            if (currentIndexes[pos] == ALLCOUNT) {
                if (pressed) {
                    sendToUI(CmdBean("按键校验通过", 1), pos)
                    sendToUI(CmdBean("开始获取过程检测参数", 2), pos)
                    checkSerials[pos]?.serial?.write(byteArrayOf())
                } else {
                    sendToUI(CmdBean("", 0), pos)
                }
                currentIndexes[pos] = 0
            } else {
                if (pressed) {
                    sendToUI(CmdBean("按键校验通过", 1), pos)
                    sendToUI(CmdBean("开始获取过程检测参数", 2), pos)
                    checkSerials[pos]?.serial?.write(byteArrayOf())
                    currentIndexes[pos] = 0
                } else {
                    // Not pressed yet and ticks remain, so the same Runnable is queued again on
                    // this channel's Handler.
                    handlers[pos].postDelayed(this, 1000)
                }
            }
        }
    }
}
