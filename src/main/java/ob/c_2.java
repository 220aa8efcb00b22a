package ob;

import pb.e_2;
import pb.i_2;
import pb.j_2;
import pb.k;
import pb.m_2;
import pb.n_2;

/**
 * Implementation of a date accessor providing much of the common
 * functionality.
 */
public abstract class c_2 implements e_2 {
	
	@SuppressWarnings("unchecked")
	@Override
	public <R> R d(k<R> query) {
		if (query == (Object) j_2.g() ||
				query == (Object) j_2.a() || 
				query == (Object) j_2.e()) {
			return null;
		}
		return query.a(this);
	}
	
	@Override
	public int m(i_2 field) {
		return r(field).a(k(field), field);
	}
	
	@Override
	public n_2 r(i_2 field) {
		if (field instanceof pb.a_2) {
			if (s(field)) {
				return field.j();
			}
			throw new m_2("Unsupported field: " + field);
		}
		return field.d(this);
	}
}
