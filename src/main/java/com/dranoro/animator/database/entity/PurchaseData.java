/*
 * Pairs a project id with a SKU string; unlike the neighbouring entity classes, it does not
 * implement Serializable.
 */
package com.dranoro.animator.database.entity;

public class PurchaseData {

    private long mIdProject;
    private String mSku;

    public long getIdProject() {
        return mIdProject;
    }

    public void setIdProject(long idProject) {
        mIdProject = idProject;
    }

    public String getSku() {
        return mSku;
    }

    public void setSku(String sku) {
        mSku = sku;
    }
}
