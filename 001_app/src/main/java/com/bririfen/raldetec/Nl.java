package com.bririfen.raldetec;

public class Nl {
    public String name;
    public String url;
}
