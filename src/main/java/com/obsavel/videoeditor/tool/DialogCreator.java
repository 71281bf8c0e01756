/*
 * Declares an empty class with no fields or methods.
 */
package com.obsavel.videoeditor.tool;

public class DialogCreator {
}
