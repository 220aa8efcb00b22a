/*
 * Gives temporals default minus, adjuster and amount handling by delegating to plus, the adjuster
 * or the amount.
 */
package ob;

import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalAdjuster;
import org.threeten.bp.temporal.TemporalAmount;
import org.threeten.bp.temporal.TemporalUnit;

public abstract class b_2 extends c_2 implements Temporal {
	
	@Override
	public Temporal minus(long amountToSubtract, TemporalUnit unit) {
		// Negating Long.MIN_VALUE overflows to itself, so 2^63 is added as MAX_VALUE plus 1.
		return (amountToSubtract == Long.MIN_VALUE ? plus(Long.MAX_VALUE, unit).plus(1L, unit) : plus(-amountToSubtract, unit));
	}

	@Override
	public Temporal with(TemporalAdjuster adjuster) {
		return adjuster.adjustInto(this);
	}

	public Temporal plus(TemporalAmount amount) {
		return amount.addTo(this);
	}
}
