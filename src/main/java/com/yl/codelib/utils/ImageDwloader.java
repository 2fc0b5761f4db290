/*
 * Declares a class that has no fields or methods of its own.
 */
package com.yl.codelib.utils;

public class ImageDwloader {
}
