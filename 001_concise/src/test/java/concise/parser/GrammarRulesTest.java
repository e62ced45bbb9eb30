/*
 * Builds a type system by hand, with one usage target, three usages and two type definitions, and
 * checks the grammar made from it. Starting from the target name, the grammar gives category ids,
 * a start category, rules keyed by category, and labels on each rule. Type system parts that the
 * grammar does not need are passed as null.
 */
package concise.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import concise.DynGenPar.Rule;
import concise.session.Session;
import concise.types.def.TypeDef;
import concise.types.system.TypeSheetParser;
import concise.types.system.TypeSystem;
import concise.types.usage.UsageTarget;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.atoms.CatVarRec;
import concise.types.usage.atoms.LitVal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Usages "#calc.read> #left plus #right" of Sum and "one" or "two" of Num give the rules
 * Sum -> Num(left) 'plus' Num(right), Num -> 'one', Num -> 'two'.
 */
public class GrammarRulesTest {

	@Test
	public void rulesFromUsages() throws Exception {
		Session sess = Session.newInstance("Matilde", "grammarTestUser", "nopass");
		// Sum's usage as tokens: the field references left and right around the literal plus.
		UsageTokenArray sumDef = new UsageTokenArray();
		sumDef.add(new CatVarRec("left"));
		sumDef.add(new LitVal("plus"));
		sumDef.add(new CatVarRec("right"));
		UsageTarget target = new UsageTarget("calc.read");
		target.addTargetLinkElement("calc");
		// Usages are registered under a type name and the target name; Num gets two of them, each
		// a single literal.
		target.addUsage("Sum", "calc.read", sumDef);
		target.addUsage("Num", "calc.read", new LitVal("one"));
		target.addUsage("Num", "calc.read", new LitVal("two"));
		// Sum has two fields of type Num, which is how left and right become Num categories.
		List<TypeDef> defs = Arrays.asList(TypeSheetParser.parseTypeDef("Sum:\nallOf> left=Num, right=Num", "Calc"),
				TypeSheetParser.parseTypeDef("Num:", "Calc"));
		TypeSystem ts = new TypeSystem(sess, "Calc", null, null, null, new ArrayList<>(Arrays.asList(target)),
				null, new ArrayList<>(defs), null, null, null, null);

		Grammar grammar = new Grammar(sess, ts, "calc.read");
		HashMap<Integer, String> names = grammar.getCatNames();
		assertEquals("Sum", names.get(grammar.getStartCat()));
		// Rules are listed under the id of their left-hand category; Sum has only its one usage.
		List<Rule> sumRules = grammar.getRules().get(grammar.getStartCat());
		assertEquals(1, sumRules.size());
		Rule r = sumRules.get(0);
		assertEquals(Arrays.asList("Num", "plus", "Num"), Arrays.asList(names.get(r.get(0)), names.get(r.get(1)), names.get(r.get(2))));
		// Both fields are of type Num, so both positions hold the same category id.
		assertEquals(r.get(0), r.get(2));
		// Each position is labelled with its field name, and the literal's position with null.
		assertArrayEquals(new String[] {"left", null, "right"}, (String[]) r.label());
		List<Rule> numRules = grammar.getRules().get(r.get(0));
		assertEquals(2, numRules.size());
		// The rule order follows the order in which the usages were added, and the names map names
		// literal terminals too.
		assertEquals("one", names.get(numRules.get(0).get(0)));
		assertEquals("two", names.get(numRules.get(1).get(0)));
		assertTrue(grammar.toString().contains("Sum -> Num(left) 'plus' Num(right)\n"));
	}
}
