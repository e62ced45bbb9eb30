package concise.external;

import static org.junit.Assert.assertEquals;

import concise.external.objects.ExternalArray;
import concise.external.objects.ExternalColor;

import java.awt.Color;

import org.junit.Test;

/**
 * An array value is stored as its serialization and read back from it.
 */
public class ExternalArrayTest {

	@Test
	public void serializedArrayReadsBack() throws Exception {
		ExternalArray a = new ExternalArray(new ExternalColor(Color.RED));
		ExternalArray b = new ExternalArray();
		b.deserialize(a.serialize());
		assertEquals(Color.RED, ((ExternalColor) b.get(0)).get());
	}
}
