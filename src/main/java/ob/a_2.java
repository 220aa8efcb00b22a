/*
 * Base for era values as temporal accessors: ERA is the only ChronoField it supports, and its
 * value always comes from getValue(). Queries, field reads and range checks go through isSupported
 * and the inherited range, while adjustInto writes this era into another temporal through
 * with(ERA, value).
 */
package ob;

import org.threeten.bp.chrono.Era;

import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;

public abstract class a_2 extends c_2 implements Era {
	@SuppressWarnings("unchecked")
	@Override
	public <R> R query(TemporalQuery<R> query) {
		if (query == TemporalQueries.precision()) {
			return (R) ChronoUnit.ERAS;
		}
		// These queries answer null here instead of reaching queryFrom; any other query computes
		// its own answer from this object.
		if (query == TemporalQueries.chronology() || query == TemporalQueries.zone() ||
				query == TemporalQueries.zoneId() || query == TemporalQueries.offset() ||
				query == TemporalQueries.localDate() || query == TemporalQueries.localTime()) {
			return null;
		}
		return query.queryFrom(this);
	}
	
	@Override
	public Temporal adjustInto(Temporal temporal) {
		return temporal.with(ChronoField.ERA, getValue());
	}
	
	@Override
	public long getLong(TemporalField field) {
		if (field == ChronoField.ERA) {
			return getValue();
		} else if (field instanceof ChronoField) {
			throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
		}
		return field.getFrom(this);
	}
	
	@Override
	public int get(TemporalField field) {
		if (field == ChronoField.ERA) {
			return getValue();
		}
		return range(field).checkValidIntValue(getLong(field), field);
	}

	@Override
	public boolean isSupported(TemporalField field) {
		if (field instanceof ChronoField) {
			return field == ChronoField.ERA;
		}
		// A null field fails the instanceof test and lands here, where it returns false instead of
		// throwing.
		return field != null && field.isSupportedBy(this);
	}
}
