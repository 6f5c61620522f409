/*
 * Declares an empty holder class with no constants or methods.
 */
package com.dorvonor.china.jstx.db;

public class CommunityColumns {
}
