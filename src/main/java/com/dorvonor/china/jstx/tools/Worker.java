package com.dorvonor.china.jstx.tools;

/**
 * The type of the base fragments' public worker field; nothing calls a member of it.
 */
public class Worker {
}
