/*
 * Tree node holding an id, a value, a grade and a list of child nodes. Both constructors start
 * with an empty child list, so addSon and the lookups work without any setup.
 */
package com.calsatix.homer.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 可扩张数据结构，类型list值
 *
 *
 */
public class HydroBean
{
    String id;//唯一id
    String value;//value
    String grade;
    List<HydroBean> valueList;//子节点列表

    public HydroBean()
    {
        valueList=new ArrayList<HydroBean>();
    }

    public HydroBean(String id, String value,String grade)
    {
        this.id = id;
        this.value=value;
        this.grade=grade;
        valueList=new ArrayList<HydroBean>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<HydroBean> getValueList() {
        return valueList;
    }

    public void setValueList(List<HydroBean> valueList) {
        this.valueList = valueList;
    }

    public HydroBean getValueForList(int i)
{
    return valueList.get(i);
}

    // 查找id为v结尾部分的子节点，没有则返回null
    public HydroBean searchValueForList(String v)
    {
        // Scans children in insertion order and returns the first whose id is a suffix of v, or
        // null if none is. Example: with children 02 then B02, v = A01B02 returns the 02 child
        // because it comes first.
        for (int i=0;i<valueList.size();i++)
        {
            if (v.endsWith(valueList.get(i).getId()))
            {
                return valueList.get(i);
            }
        }
        return null;
    }

    public void addSon(HydroBean h)
{
    valueList.add(h);
}

}
