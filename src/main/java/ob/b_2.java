package ob;

import pb.f_2;
import pb.h_2;
import pb.l_2;

public abstract class b_2 extends c_2 implements pb.d_2 {
	
	@Override
	public pb.d_2 h(long amountToSubtract, l_2 unit) {
		return (amountToSubtract == Long.MIN_VALUE ? f(Long.MAX_VALUE, unit).f(1L, unit) : f(-amountToSubtract, unit));
	}

	@Override
	public pb.d_2 l(f_2 amount) {
		return amount.j(this);
	}

	public pb.d_2 t(h_2 adjuster) {
		return adjuster.b(this);
	}
}
