/*
 * Declares one no-argument callback, userIsLogin, for implementers to receive.
 */
package com.dorririx;

public interface LoginInterface {
    public void userIsLogin();
}
