package com.pelralia.lunarnewpad.bean

/** One line of a channel's log; type 0 failed, 1 passed, 2 in progress. */
data class CmdBean(val msg: String, val type: Int)

/**
 * One property sent in autoProps, such as code "PicNumber".
 */
data class DtuResultUpProps(var code: String? = null, var name: String? = null, var reportValue: String? = null)

data class DtuResultUpParam(
    val deviceSnCode: String,
    val dtuCheckResult: Boolean,
    val version: String,
    val stationCode: String,
    val autoProps: List<DtuResultUpProps>,
    val taskId: String?
)

/** What the back end answers to a DTU result. */
data class DtuResultPo(val result: Boolean?)

/** A major/minor pair handed out for a task: values "uid", "major" and "minor". */
data class MajorMinorPo(val uid: String?, val values: List<MajorMinorValue>)

/**
 * One entry of values. propertyCode is "uid", "major" or "minor".
 */
data class MajorMinorValue(val propertyCode: String, val propertyValue: String)

/** The kept login: the token that later calls send, and the worker's name to show. */
data class LoginInfo(val token: String, val name: String)

/** Every answer of the back end: code 0 with data, or a refusal with its message. */
data class Resp<T>(val code: Int, val msg: String?, val data: T?)
