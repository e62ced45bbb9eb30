/*
 * Builds a usage pattern by hand and prints it, then tries a regular expression on one sample
 * sheet line. Two literal variables each hold a choice between a single word and a sequence of
 * words split by spaces. A token array mixes these with fixed words, spaces and category variables
 * and is stored in a Usage under "l". The scanner part splits the sample line into its target
 * list, its variable name and its choices.
 */
package concise.test;

import concise.external.objects.ExternalCharacter;
import concise.types.usage.LitVar;
import concise.types.usage.LitVars;
import concise.types.usage.Usage;
import concise.types.usage.UsageTokenArray;
import concise.types.usage.atoms.CatVarRec;
import concise.types.usage.atoms.LitVal;
import concise.types.usage.expressions.Alternative;

import java.util.Scanner;
import java.util.regex.MatchResult;

public class UsageTest {
   /**
    * @param args the command line arguments
    */
   public static void main(String[] args) {

      // One space object is shared by every spacing token below.
      ExternalCharacter space = new ExternalCharacter(' ');
      
      LitVars metaVariables = new LitVars();

      Alternative la = new Alternative();
      la.add(new LitVal("if"));
      UsageTokenArray seq = new UsageTokenArray();
      seq.add(new LitVal("in"));
      seq.add(new LitVal(space));
      seq.add(new LitVal("place"));
      seq.add(new LitVal(space));
      seq.add(new LitVal("of"));
      la.add(seq);
      LitVar meta = new LitVar("l", "inplace", la);
      metaVariables.add(meta);

      la = new Alternative();
      la.add(new LitVal("we"));
      seq = new UsageTokenArray();
      seq.add(new LitVal("we"));
      seq.add(new LitVal(space));
      seq.add(new LitVal("also"));
      la.add(seq);
      meta = new LitVar("l", "we", la);
      metaVariables.add(meta);
      
      Usage usage = new Usage();
      UsageTokenArray uta = new UsageTokenArray();

      uta.add(metaVariables.get("inplace"));
      uta.add(new LitVal(space));
      uta.add(new CatVarRec("formula"));
      uta.add(new LitVal(space));
      uta.add(metaVariables.get("we"));
      uta.add(new LitVal(space));
      uta.add(new LitVal("write"));
      uta.add(new LitVal(space));
      uta.add(new CatVarRec("alt"));

      // The whole token sequence is stored under the key "l".
      usage.put("l", uta);

      System.out.println(usage.toString());
      
      Scanner sc = new Scanner("#yq3, #aa>> ##inplace=if|in place of");
      sc.findInLine("(#.*)+>>\\s*##(\\w+)=(.*)");
      
      try {
         // match() throws IllegalStateException when findInLine found nothing, which the catch
         // below prints.
         MatchResult mr = sc.match();
         String target = mr.group(1);
         String name = mr.group(2);
         String data = mr.group(3);
         System.out.println(target);
         System.out.println(name);
         System.out.println(data);
         
         System.out.println(target+">"+name+":"+data);
      } catch (IllegalStateException ise) {
         ise.printStackTrace();
      }
   }
}
