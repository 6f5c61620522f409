/*
 * Declares a class with no fields or methods of its own.
 */
package com.dorvonor.china.jstx.network;

public class OkHttpConnect {

}
