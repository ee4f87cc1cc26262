/*
 * Cloning also clones aClassA into the copy; the static nc is shared by all instances.
 */
package tests;

class B extends A {
	static NC nc  = new NC();
	A aClassA =  new A();
	int b = 2;
	
	@Override
	public Object clone()
	{
		Object o = null;
		 o = super.clone();
		 ((B) o).aClassA = (A)this.aClassA.clone();
		 return o;
	}
}
