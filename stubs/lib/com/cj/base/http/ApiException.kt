// Stand-in for the maker's base library (com.cj.base, not to be had here): the back end's refusal.
package com.cj.base.http

class ApiException(val msg: String?) : RuntimeException(msg)
