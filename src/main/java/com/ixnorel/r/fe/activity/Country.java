package com.ixnorel.r.fe.activity;

/**
 * A country lookup value; shown by its name.
 */
public class Country extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String name;
	private String isd;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsd(String isd) {
		this.isd = isd;
	}

	@Override
	public String toString() {
		return name;
	}

}
