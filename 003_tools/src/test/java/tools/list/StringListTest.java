package tools.list;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** After setListData, addListData edits and shows the new vector, not the constructor's. */
public class StringListTest {

	@Test
	public void addListDataEditsTheVectorGivenToSetListData() {
		StringList sl = new StringList(new Vector<String>(Arrays.asList("a")));
		Vector<String> v = new Vector<String>();
		sl.setListData(v);
		sl.addListData("x");
		assertEquals(Arrays.asList("x"), v);
		sl.setSelectedValue("x");
		assertEquals(0, sl.getSelectedIndex());
	}
}
