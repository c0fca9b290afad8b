package com.renveza.shherp.model;

/**
 * An id/text option, as Area is; spinners show it through Area.toString, which returns text.
 */
public class CommonModel extends Area {
    public CommonModel() {
    }

    public CommonModel(int id, String text) {
        setId(id);
        setText(text);
    }
}
