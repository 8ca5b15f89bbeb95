/*
 * Maps strings to int codes: getType turns a skip-type string into an item-kind code, and
 * getSquareType turns a tab title into a list code. Each falls back to a default when nothing
 * matches.
 */
package com.zalterix.sdk.xuanke.data;

public class SquareData {
    /**
     * These are two separate code families that share values: work and TYPE_zhibo are both 3, so
     * never compare codes across families.
     */
    public static final int collect = 4;
    public static final int work = 3;
    public static final int TYPE_zhibo = 3;
    public static final int TYPE_zhuanti = 2;
    public static final int TYPE_putong = 0;
    public static final int type_duotu = 1;
    public static final int square = 100;
    public static final int commend = 0;
    public static final int recent = 1;
    public static final int hot = 2;






    /**
     * A null or unmatched skip type gives TYPE_putong (0); for example "live" gives 3.
     */
    public static  int getType(String  skipType){
        int  flag = TYPE_putong;
        if (skipType!=null){
            if (skipType.equals("photoset")){
                flag = type_duotu;
            }else if (skipType.equals("special")){
                flag = TYPE_zhuanti;
            }else if (skipType.equals("live")) {
                flag = TYPE_zhibo;
            }
        }
        return flag;
    }

    /**
     * The title must not be null, because equals is called on it. Any unmatched title gives square
     * (100).
     */
    public static  int getSquareType(String  daoHangtitle){
        int  flag = square;
        if (daoHangtitle.equals("推荐")){
            flag = commend;
        }else if (daoHangtitle.equals("最新")){
            flag = recent;
        }else if (daoHangtitle.equals("最热")){
            flag = hot;
        }else if (daoHangtitle.equals("作品")){
            flag = work;
        }else if (daoHangtitle.equals("收藏")){
            flag = collect;
        }

        return flag;
    }

}
