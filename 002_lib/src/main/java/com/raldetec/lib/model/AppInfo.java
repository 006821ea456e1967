package com.raldetec.lib.model;

import com.bririfen.raldetec.Nl;

import java.util.ArrayList;

public class AppInfo {
    public String defaultplay;
    public String lv;
    public String lvu;
    public ArrayList<Nl> nl;
    public ArrayList<String> ba;
}
