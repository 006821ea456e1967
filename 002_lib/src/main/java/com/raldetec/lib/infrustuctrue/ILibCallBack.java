/*
 * Single callback receiving a request code, success flag and typed result.
 */
package com.raldetec.lib.infrustuctrue;

public interface ILibCallBack {
    <T> void receivedData(int requestCode, boolean isSuccess, T object);
}
