/*
 * Describes a change to one position's putting setup: the position id, the putting type, whether a
 * stay is needed, and lists of Integer entries to add and to delete. Fields are stored as given,
 * with no check on the lists' contents.
 */
package com.zennerix.activitiesprod.model.so.positionputting;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @description: 位置唤起So
 */
public class PositionPuttingSo implements Serializable {

    /**
     * 位置Id
     */
    private String positionId;

    /**
     * 投放类型
     */
    private String puttingType;

    /**
     * 是否需要呆停
     */
    private Boolean needStay;

    /**
     * 添加位置唤起
     */
    private List<Integer> addchilds;
    
    /**
     * 删除位置唤起
     */
    private List<Integer> deleteChilds;

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public List<Integer> getAddchilds() {
        return addchilds;
    }

    public void setAddchilds(List<Integer> addchilds) {
        this.addchilds = addchilds;
    }

    public List<Integer> getDeleteChilds() {
        return deleteChilds;
    }

    public void setDeleteChilds(List<Integer> deleteChilds) {
        this.deleteChilds = deleteChilds;
    }

    public String getPuttingType() {
        return puttingType;
    }

    public void setPuttingType(String puttingType) {
        this.puttingType = puttingType;
    }

    /**
     * needStay is a boxed Boolean with three states, null, true and false; unboxing a null value
     * into a boolean throws NullPointerException.
     */
    public Boolean getNeedStay() {
        return needStay;
    }

    public void setNeedStay(Boolean needStay) {
        this.needStay = needStay;
    }

	@Override
	public String toString() {
		// Only positionId and puttingType are quoted; the Boolean and the lists print through
		// their own toString, and a null field prints as null.
		return "PositionPuttingSo{" +
				"positionId='" + positionId + '\'' +
				", puttingType='" + puttingType + '\'' +
				", needStay=" + needStay +
				", addchilds=" + addchilds +
				", deleteChilds=" + deleteChilds +
				'}';
	}
}
