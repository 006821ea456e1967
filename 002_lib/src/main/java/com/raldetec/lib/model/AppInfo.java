package com.raldetec.lib.model;

import java.util.ArrayList;

public class AppInfo {
    public String defaultplay;
    public String lv;
    public String lvu;
    public ArrayList<NativeLib> nl;
    public ArrayList<String> ba;
}
