/*
 * Holds a list of opinion entries, each pairing a display text with a guid string, as in the
 * sample in the field comment where the guids run from "1" to "8". toString prints the list
 * through each entry's toString, so logging the outer object shows every entry.
 */
package com.quaralia.signature.bean;

import java.util.List;

public class OpinionListBean {

    /**
     * opinionlist : [{"opiniontext":"已处理完毕","opinionguid":"1"},{"opiniontext":"同意","opinionguid":"2"},{"opiniontext":"同意并转发","opinionguid":"3"},{"opiniontext":"不予通过","opinionguid":"4"},{"opiniontext":"请重新办理","opinionguid":"5"},{"opiniontext":"请与服务对象联系","opinionguid":"6"},{"opiniontext":"请立即办理","opinionguid":"7"},{"opiniontext":"下一环节办理","opinionguid":"8"}]
     */

    private List<OpinionlistBean> opinionlist;

    @Override
    public String toString() {
        return "{" +
                "opinionlist=" + opinionlist +
                '}';
    }

    public List<OpinionlistBean> getOpinionlist() {
        return opinionlist;
    }

    public void setOpinionlist(List<OpinionlistBean> opinionlist) {
        this.opinionlist = opinionlist;
    }

    public static class OpinionlistBean {
        /**
         * opiniontext : 已处理完毕
         * opinionguid : 1
         */

        private String opiniontext;
        /**
         * Both fields stay null until set. opinionguid is a String even when its values look
         * numeric, so comparisons on it must be string comparisons.
         */
        private String opinionguid;

        @Override
        public String toString() {
            return "{" +
                    "opiniontext='" + opiniontext + '\'' +
                    ", opinionguid='" + opinionguid + '\'' +
                    '}';
        }

        public String getOpiniontext() {
            return opiniontext;
        }

        public void setOpiniontext(String opiniontext) {
            this.opiniontext = opiniontext;
        }

        public String getOpinionguid() {
            return opinionguid;
        }

        public void setOpinionguid(String opinionguid) {
            this.opinionguid = opinionguid;
        }
    }
}
