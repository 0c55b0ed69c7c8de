package com.evdanix.qbank.bean

/** The app server's reply {"code":…,"msg":…,"data":…}; code 200 is success. */
class BaseModle<T>(val code: Int, val msg: String?, val data: T?)
