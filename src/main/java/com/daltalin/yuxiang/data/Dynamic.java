/*
 * Bundles a list of Microblog entries with a user group type and two totals, one for likes and one
 * for comments. The list getter returns the stored list itself, so edits made through it change
 * this object.
 */
package com.daltalin.yuxiang.data;

import java.util.ArrayList;

public class Dynamic {
	  private  ArrayList<Microblog> microblogs;//动态列表
     private  int usergroupType;//用户组别
	  public int getUsergroupType() {
		return usergroupType;
	}
	public void setUsergroupType(int usergroupType) {
		this.usergroupType = usergroupType;
	}
	private  int	GoodNumBer;//图微博的赞的总数
	  private  int	commentNumBer;//微博评论的总数
	 
	  
	public int getGoodNumBer() {
		return GoodNumBer;
	}
	public void setGoodNumBer(int goodNumBer) {
		GoodNumBer = goodNumBer;
	}
	public int getCommentNumBer() {
		return commentNumBer;
	}
	public void setCommentNumBer(int commentNumBer) {
		this.commentNumBer = commentNumBer;
	}
	public ArrayList<Microblog> getMicroblogs() {
		return microblogs;
	}
	public void setMicroblogs(ArrayList<Microblog> microblogs) {
		this.microblogs = microblogs;
	}
	  
}
