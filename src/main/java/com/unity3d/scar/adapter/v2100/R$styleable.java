/*
 * Ten public static int arrays of fixed length, with no other behavior. They are not final, so any
 * caller can replace an array or change one of its elements, and every other reader of the class
 * will see that change.
 */
package com.unity3d.scar.adapter.v2100;

public final class R$styleable {
	
	/**
	 * The private constructor keeps the class from being instantiated, so the arrays are only
	 * reached statically.
	 */
	private R$styleable() {
	}
			
	public static int[] attrsFirst = new int[] {
		0,
		0,
		0,
	};
	
	public static int[] attrsSecond = new int[] {
		0,
		16843551,
		16843173,
	};

	public static int[] attrsThird = new int[] {
		0,
		0,
	};

	public static int[] attrsFourth = new int[] {
		16842931,
		0,
		0,
		0,
		0,
		0,
		0,
	};

	public static int[] attrsFifth = new int[] {
		0,
		0,
		0,
		0,
		0,
		0,
	};

	public static int[] attrsSixth = new int[] {
		16844082,
		16844095,
		16844144,
		16844083,
		16844143,
		0,
		0,
		0,
		0,
		0,
	};

	public static int[] attrsSeventh = new int[] {
		16843275,
		16843170,
		16843171,
		16843166,
		16844050,
		16844051,
		16843172,
		16843165,
		16844048,
		16844049,
		16843265,
		16843169,
	};

	public static int[] attrsEighth = new int[] {
		16843173,
		16844052,
	};

	public static int[] attrsNinth = new int[] {
		0,
		0,
		0,
	};

	public static int[] attrsTenth = new int[] {
		0,
		0,
		0,
	};
}
