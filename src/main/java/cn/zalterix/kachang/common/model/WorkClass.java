package cn.zalterix.kachang.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of /workClass/query: {"status":200,"data":{"result":{"content":[WorkClassBean…]}}}.
 */
public class WorkClass implements Serializable {
    private static final long serialVersionUID = 1L;
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        private Result result;

        public Result getResult() {
            return result;
        }
    }

    public static class Result implements Serializable {
        private static final long serialVersionUID = 1L;
        private ArrayList<WorkClassBean> content;

        public ArrayList<WorkClassBean> getContent() {
            return content;
        }
    }
}
