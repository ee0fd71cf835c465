/*
 * Maps the numeric quality codes 1, 2 and 4 to enum constants with display labels. getQuality
 * sends every other code to NORMAL, so 3 or 0 both become NORMAL, never an error.
 */
package com.melnodex.child.story.data;

public enum Resolution {
    NORMAL(1, "标清"), HIGH(2, "高清"), HD(4, "超清");

    public static Resolution getQuality(int q) {
        switch (q) {
            case 2:
                return HIGH;
            case 4:
                return HD;
            default:
                return NORMAL;
        }
    }

    private int num;// 标清、高清或超清
    private String des;

    Resolution(int num, String des) {
        this.num = num;
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public int getNum() {
        return num;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
