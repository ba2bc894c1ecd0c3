/*
 * Holds two strings, name and sortQueryPart, set and read through plain accessors; both stay null
 * until their setters run.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * Bean class for sort links
 */
public class SortLink implements Serializable
{
	private String name;
	private String sortQueryPart;
	
	
	/**
	 * Constructor
	 */
	public SortLink()
	{
		
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSortQueryPart()
	{
		return sortQueryPart;
	}

	public void setSortQueryPart(String sortQueryPart)
	{
		this.sortQueryPart = sortQueryPart;
	}

}
