/*
 * Stores one named property as a list of per-item values. These are Float for "Scalar" and
 * Vector2f or Vector3f for "Vector" with D of 2 or 3. Adders and setters check type and D and end
 * the program on a mismatch. Getters convert stored values to float, Vector3f or array form. An
 * index past the end yields the fill value held in unknown.
 */
package tno.geoenergy.tsurf;

import java.util.ArrayList;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public class TsurfProperty {

	private String name;
	private String type;
	private int D;
	/**
	 * Fill value returned for indices past the end of v. It defaults to 1.0e-30.
	 */
	private float unknown;
	
	private ArrayList v; //holds the objects of which this property consists
				// Float for scalar, Vector2f or Vector3f for vector
	public static final String SCALAR = "Scalar";
	public static final String VECTOR = "Vector";
	public static final String TENZOR = "Tenzor";
	
	public TsurfProperty(String n, String itype, int iD, float iu) {
		name = n;
		type = itype;
		D = iD;
		unknown = iu;
		v = new ArrayList();
	}
	
	public TsurfProperty() {
		name = null;
		type = "Scalar";
		D=1;
		unknown = 1.0e-30f;
		v = new ArrayList();
	}
	
	public TsurfProperty(String n) {
		name = n;
		type = "Scalar";
		D=1;
		unknown = 1.0e-30f;
		v = new ArrayList();
	}
	
	public void setType(String itype) {
		type = itype;
	}
	
	public String getType() {
		return type;
	}
	
	public void setDim(int iD) {
		D = iD;
	}
	
	public int getDim() {
		return D;
	}
	
	public void setName(String iname) {
		name = iname;
	}
	
	public String getName() {
		return name;
	}
	
	public void setUnknown(float iu) {
		unknown = iu;
	}
	
	public float getUnknown() {
		return unknown;
	}
	
	/**
	 * Scalars only. Any other type stops the JVM with exit code 1.
	 */
	public boolean add(float i) {
		if ( !type.equals("Scalar") ) {	//we want to add a scalar, which the type needs to be
			System.err.println("Nonscalar value was tried to add to a scalar array!");
			System.exit(1);
		}
		return v.add( new Float(i) );
	}
	
	public boolean add(Vector3f vector) {
		if ( !(type.equals("Vector") && D==3) ) { //to add a vector, this should be so
			System.err.println("Nonvector value was tried to add to a vector array, incorrect dimension!");
			System.exit(1);
		}
		return v.add( vector );
	}
	
	public boolean add(Vector2f vector) {
		if ( !(type.equals("Vector") && D==2) ) { //to add a vector, this should be so
			System.err.println("Nonvector value was tried to add to a vector array, incorrect dimension!");
			System.exit(1);
		}
		return v.add( vector );
	}
	
	/**
	 * Returns the previous value at i, unboxed from its Float.
	 */
	public float set(int i, float value) {
		if ( !type.equals("Scalar") ) {	//we want to add a scalar, which the type needs to be
			System.err.println("Nonscalar value was tried to add to a scalar array!");
			System.exit(1);
		}
		Float ret = (Float)v.set(i, new Float(value) );
		return ret; 
	}
	
	public Vector3f set(int i, Vector3f vector) {
		if ( !(type.equals("Vector") && D==3) ) { //to add a vector, this should be so
			System.err.println("Nonvector value was tried to add to a vector array, incorrect dimension!");
			System.exit(1);
		}
		return (Vector3f)v.set(i, vector );
	}
	
	public Vector2f set(int i, Vector2f vector) {
		if ( !(type.equals("Vector") && D==2) ) { //to add a vector, this should be so
			System.err.println("Nonvector value was tried to add to a vector array, incorrect dimension!");
			System.exit(1);
		}
		return (Vector2f)v.set(i, vector );
	}
	
	/**
	 * An index past the end returns unknown instead of throwing.
	 */
	public float getAsFloat(int i) {
		if ( !type.equals("Scalar") ) {	//we want to return a scalar, which the type needs to be
			System.err.println("Unable to return a nonscalar value as float!");
			System.exit(1);
		}
		Float ret=null;
		try {
			ret = (Float)v.get(i);
		} catch (IndexOutOfBoundsException e) {
			return this.getUnknown();
		}
		return ret;
	}
	
	/**
	 * Widens to three components. A 3-D vector is returned as the stored object, a 2-D vector gets
	 * z = 0, and a scalar s becomes (s, 0, 0). A missing index gives (unknown, unknown, unknown).
	 */
	public Vector3f getAsVector(int i) {
		if ( type.equals("Tenzor") ) {	//a tenzor cannot be returned as vector
			System.err.println("Unable to return a tenzor as vector!");
			System.exit(1);
		} else if ( type.equals("Vector") ) {
			Vector2f v2f=null;
			Vector3f v3f=null;
			switch ( D ) {
			case 3: 
				try {
					v3f = (Vector3f)v.get(i);
				} catch (IndexOutOfBoundsException e) {
					return new Vector3f(this.getUnknown(), this.getUnknown(), this.getUnknown());
				}
				return v3f;
			case 2: 
				try {
					v2f = (Vector2f)v.get(i);
				} catch (IndexOutOfBoundsException e) {
					return new Vector3f(this.getUnknown(), this.getUnknown(), this.getUnknown());
				}
				return new Vector3f(v2f.x, v2f.y, 0.f);
			}
		}
		Float ret = null;
		try {
			ret = (Float)v.get(i);
		} catch (IndexOutOfBoundsException e) {
			return new Vector3f(this.getUnknown(), this.getUnknown(), this.getUnknown());
		}
		return new Vector3f( ret.floatValue(), 0,0 );
	}
	
	/**
	 * The array length follows the stored shape: 3 or 2 for vectors, 1 for scalars. A "Tenzor"
	 * gives null. Missing indices are filled with unknown.
	 */
	public float[] getAsArray(int i) {
		if ( type.equals("Tenzor") ) {	
			return null;
		} else if ( type.equals("Vector") ) {	
			Vector2f v2f=null;
			Vector3f v3f=null;
			switch ( D ) {
			case 3: {
				try {
					v3f = (Vector3f)v.get(i);
				} catch (IndexOutOfBoundsException e) {
					float ret[] = new float[3];
					ret[0] = this.getUnknown(); ret[1] = this.getUnknown(); ret[2] = this.getUnknown();
					return ret;
				}
				float ret[] = new float[3];
				ret[0] = v3f.x; ret[1] = v3f.y; ret[2] = v3f.z; 
				return ret;
			}
			case 2: {
				try {
					v2f = (Vector2f)v.get(i);
				} catch (IndexOutOfBoundsException e) {
					float ret[] = new float[2];
					ret[0] = this.getUnknown(); ret[1] = this.getUnknown();
					return ret;
				}
				float ret[] = new float[2];
				ret[0] = v2f.x; ret[1] = v2f.y; 
				return ret;
			}
			}
		}
		float ret[] = new float[1];
		Float f;
		try {
			f = (Float)v.get(i);
		} catch (IndexOutOfBoundsException e) {
			ret[0] = this.getUnknown();
			return ret;
		}
		ret[0] = f;
		return ret;
	}
	
	public int size() {
		return v.size();
	}
	
	//MAIN
	public static void main(String[] args) {
	}
	
}
