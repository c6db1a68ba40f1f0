/*
 * Holds a plain, mutable description of one app package and the page nodes under it, each with its
 * own trust flag. All fields are public, so the getters and setters are only a second way in, and
 * nothing here validates values. The two toString methods nest, so printing a bean also prints
 * every item through the list's own toString.
 */
package com.dordabex.globalwrite.sdk;

import java.util.List;

/**
 * 节点信息
 */
public class NodeInfoBean {
    /**
     * May be null; toString then prints 'null' inside the quotes.
     */
    public String packageName;//应用包名
    public boolean trust;//信任应用
    /**
     * Stored by reference as given; null is allowed and makes toString leave the childList part
     * out.
     */
    public List<NodeInfoItem> childList;//节点下结构列表

    public NodeInfoBean() {
    }

    /**
     * Assigns all three fields as passed, with no null checks.
     */
    public NodeInfoBean(String packageName, boolean trust, List<NodeInfoItem> childList) {
        this.packageName = packageName;
        this.trust = trust;
        this.childList = childList;
    }

    // <editor-fold defaultstate="collapsed" desc="generate getter and setter">

    public List<NodeInfoItem> getChildList() {
        return childList;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isTrust() {
        return trust;
    }

    public void setChildList(List<NodeInfoItem> childList) {
        this.childList = childList;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTrust(boolean trust) {
        this.trust = trust;
    }

// </editor-fold>

    public static class NodeInfoItem {
        /**
         * 页面名称
         */
        public String pageName;//页面名称
        /**
         * Set and read independently of pageName; no rule here ties the two together.
         */
        public String idResourceName;//节点ID的资源名称
        public boolean trust;//信任节点

        // <editor-fold defaultstate="collapsed" desc="generate getter and setter">
        public NodeInfoItem() {
        }

        public String getIdResourceName() {
            return idResourceName;
        }

        public String getPageName() {
            return pageName;
        }

        public boolean isTrust() {
            return trust;
        }

        public void setIdResourceName(String idResourceName) {
            this.idResourceName = idResourceName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public void setTrust(boolean trust) {
            this.trust = trust;
        }
// </editor-fold>

        @Override
        public String toString() {
            // Produces e.g. NodeInfoItem{pageName='main', idResourceName='btn', trust=false}; null
            // strings print as 'null'.
            final StringBuilder sb = new StringBuilder("NodeInfoItem{");
            sb.append("pageName='").append(pageName).append('\'');
            sb.append(", idResourceName='").append(idResourceName).append('\'');
            sb.append(", trust=").append(trust);
            sb.append('}');
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NodeInfoBean{");
        sb.append("packageName='").append(packageName).append('\'');
        sb.append(", trust=").append(trust);
        // A null list adds nothing, so the output ends right after trust, e.g.
        // NodeInfoBean{packageName='a', trust=true}.
        sb.append(childList == null ? "" : ", childList=" + childList.toString());
        sb.append('}');
        return sb.toString();
    }
}
