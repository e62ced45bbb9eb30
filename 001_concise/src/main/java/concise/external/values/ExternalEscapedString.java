/*
 * A variant of ExternalString registered under "est" whose text form is Java-escaped. serialize
 * escapes the parent's text with commons-lang StringEscapeUtils, and deserialize unescapes the
 * input before passing it on.
 */
package concise.external.values;

import concise.external.ExternalRegistry;

import org.apache.commons.lang.StringEscapeUtils;

public class ExternalEscapedString extends ExternalString {
  public static final boolean ISREGISTERED = ExternalRegistry.register(ExternalEscapedString.class, "est");
  
  public ExternalEscapedString() {
    super();
  }
  
  public ExternalEscapedString(String s) {
    super(s);
  }
  
  @Override
  public String serialize() {
    // A newline inside the string is written as the two characters backslash and n, so the value
    // stays on one line.
    return StringEscapeUtils.escapeJava(super.serialize());
  }
  
  @Override
  public void deserialize(String s) {
    super.deserialize(StringEscapeUtils.unescapeJava(s));
  }
  
  @Override
  public String getValueFormat() {
    return "escapedString(java escaped string)";
  }
}
