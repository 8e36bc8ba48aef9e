/*
 * Builds a mutable tree of nodes, each with an id, name, value, tag, type and edit flag.
 * AddChildData links each child both ways: it sets the child's father, then appends it to a child
 * list created on the first add.
 */
package com.daltalin.yuxiang.data;

import java.util.ArrayList;
import java.util.List;

public class BaseDataNode
{
	public int id = -1;
	public String name = "";
	public String value = "";
	public String tag = "BaseData";
	public boolean isEdit = false;
	
	public int type = 0; //项目的类型
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public void setTag(String tag)
	{
		this.tag = tag;
	}
	
	// 绑定的子数据 
	private List<BaseDataNode> childData = null;
	
	// 绑定的父数据
	private BaseDataNode fatherData = null;
	
	public int ChildCount()
	{
		// Gives 0 until the first child is added, because the list does not exist before then.
		return childData == null? 0: childData.size();
	}
	
	public void AddChildData(BaseDataNode bdata)
	{
		if (childData == null)
		{
			childData = new ArrayList<BaseDataNode>();
		}
		
		bdata.setFatherData(this);
		childData.add(bdata);
	}
	
	public BaseDataNode GetChildData(int index)
	{
		// Returns null when index is at or past the count. For example, with 2 children, index 2
		// gives null.
		return ChildCount() > 0 && ChildCount() > index? childData.get(index) : null;
	}
	
	public void ClearData()
	{
		if (childData != null)
		{
			childData.clear();
		}
	}
	
	public void setFatherData(BaseDataNode fd)
	{
		fatherData = fd;
	}
	
	public BaseDataNode getFatherData()
	{
		return fatherData;
	}
}
