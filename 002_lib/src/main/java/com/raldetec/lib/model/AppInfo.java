/*
 * Plain data holder with public fields: three strings, a list of NativeLib entries and a list of
 * strings.
 */
package com.raldetec.lib.model;

import com.bririfen.raldetec.NativeLib;

import java.util.ArrayList;

public class AppInfo {
    public String defaultplay;
    public String lv;
    public String lvu;
    public ArrayList<NativeLib> nl;
    public ArrayList<String> ba;
}
