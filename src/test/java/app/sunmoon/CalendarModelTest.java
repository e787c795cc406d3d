package app.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings model and the country lists built without the hidden-strings key: the cipher
 * stand-in decodes nothing, and both classes must still build and work.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarModelTest {

	private final Locale saved = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(saved);
	}

	private static CalendarModel newModel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return new CalendarModel(activity);
	}

	/** No key: the constructor keeps its initial key and IV and loads the default settings. */
	@Test
	public void buildsWithoutKeyAndLoadsDefaults() {
		CalendarModel model = newModel();
		assertEquals("aabbccdd11223344", model.cipherKey);
		assertEquals("55667788eeff0909", model.cipherIv);
		assertEquals("sy", model.language);
		assertFalse(model.arabicLocale);
		assertEquals("Bahrain", model.locationName);
		assertEquals(26.2119, model.latitude, 1e-9);
		assertEquals(50.4578, model.longitude, 1e-9);
		assertEquals(3.0, model.timeZone, 1e-9);
		assertEquals(1, model.weekStartingDay);
	}

	/** Country_list in res/values and res/values-ar is index-aligned: Bahrain <-> \u0627\u0644\u0628\u062d\u0631\u064a\u0646. */
	@Test
	public void countryFlagsLocalizesBetweenEnglishAndArabic() {
		CountryFlags flags = new CountryFlags(newModel());
		String bahrainAr = "\u0627\u0644\u0628\u062d\u0631\u064a\u0646";
		assertEquals(flags.englishCountries.length, flags.arabicCountries.length);
		assertEquals("Bahrain", flags.localizeCountry(bahrainAr));
		assertEquals("Egypt", flags.toEnglishCountry("\u0645\u0635\u0631"));
		Locale.setDefault(new Locale("ar"));
		assertEquals(bahrainAr, flags.localizeCountry("Bahrain"));
	}
}
