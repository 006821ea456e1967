package com.bririfen.raldetec;

import java.util.List;

public class AppInfo {
    public String lv;
    public List<String> ba;
    public String defaultplay;
    public String lvu;
    public List<NativeLib> nl;
}
