package ob;

import mb.i_2;

import pb.j_2;
import pb.k;
import pb.m_2;

public abstract class a_2 extends c_2 implements i_2 {
	@SuppressWarnings("unchecked")
	@Override
	public <R> R d(k<R> query) {
		if (query == (Object) j_2.e()) {
			return (R) pb.b_2.ERAS;
		}
		if (query == (Object) j_2.a() || query == (Object) j_2.f() ||
				query == (Object) j_2.g() || query == (Object) j_2.d() ||
				query == (Object) j_2.b() || query == (Object) j_2.c()) {
			return null;
		}
		return query.a(this);
	}
	
	@Override
	public pb.d_2 j(pb.d_2 temporal) {
		return temporal.o(pb.a_2.ERA, getValue());
	}
	
	@Override
	public long k(pb.i_2 field) {
		if (field == pb.a_2.ERA) {
			return getValue();
		} else if (field instanceof pb.a_2) {
			throw new m_2("Unsupported field: " + field);
		}
		return field.k(this);
	}
	
	@Override
	public int m(pb.i_2 field) {
		if (field == pb.a_2.ERA) {
			return getValue();
		}
		return r(field).a(k(field), field);
	}

	@Override
	public boolean s(pb.i_2 field) {
		if (field instanceof pb.a_2) {
			return field == pb.a_2.ERA;
		}
		return field != null && field.i(this);
	}
}
