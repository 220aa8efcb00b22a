/*
 * Supplies temporal accessors with default query, get and range behavior built on the subclass's
 * isSupported and getLong.
 */
package ob;

import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;
import org.threeten.bp.temporal.ValueRange;

/**
 * Implementation of a date accessor providing much of the common
 * functionality.
 */
public abstract class c_2 implements TemporalAccessor {
	
	@SuppressWarnings("unchecked")
	@Override
	public <R> R query(TemporalQuery<R> query) {
		// Zone, chronology and precision answer null by default; subclasses override query when
		// they have them, as the era base does for precision.
		if (query == TemporalQueries.zoneId() ||
				query == TemporalQueries.chronology() || 
				query == TemporalQueries.precision()) {
			return null;
		}
		return query.queryFrom(this);
	}
	
	@Override
	public int get(TemporalField field) {
		// Calling range first means an unsupported ChronoField throws before getLong runs, and a
		// value outside the range or int fails in checkValidIntValue.
		return range(field).checkValidIntValue(getLong(field), field);
	}
	
	@Override
	public ValueRange range(TemporalField field) {
		if (field instanceof ChronoField) {
			if (isSupported(field)) {
				return field.range();
			}
			throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
		}
		return field.rangeRefinedBy(this);
	}
}
