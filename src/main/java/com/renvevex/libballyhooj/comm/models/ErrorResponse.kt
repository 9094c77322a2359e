/*
 * An error message carrying a numeric code and text.
 */
package com.renvevex.libballyhooj.comm.models

class ErrorResponse (val code : Int, val message : String) : BaseMessage2(){

}
