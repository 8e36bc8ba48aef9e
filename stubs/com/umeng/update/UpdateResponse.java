/*
 * Stand-in for the Umeng update SDK, which no registry serves: the description of a newer version.
 * The stand-in never finds one, so none is ever made.
 */
package com.umeng.update;

public class UpdateResponse {
}
