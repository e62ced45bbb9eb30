package tools.latex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import tools.MyUtils;

/**
 *
 * This class provides functionalities to generate a LaTex text to be then printed in pdf format.
 *
 */
public class LatexFile {

    /** The content of the LaTex template, null for the default layout. */
    private String template;

    /** Definitions for custom page styles */
    private String pagestyle;

    /** The title to print in the LaTex generated text. */
    private String title;

    /** The version to print in the document. */
    private String version;

    /** The author of the this file.  */
    private String author;

    /** The address of the author.  */
    private String address;

    /** The language for hyphenation definition.  */
    private String language;

    /** The logo to print in the document.  */
    private LatexImage logo;

    /** The motto to print in the document.  */
    private String motto;

    /** The motto author to print in the document.  */
    private String mottoAuthor;

    /** The content to print in this file. */
    private ArrayList<LatexContent> content;

    /** Template related constant */
    private static final String TEMPLATE_LANPACKAGES = "<*LANPACKAGES*>";
    /** Template related constant */
    private static final String TEMPLATE_AUTHOR = "<*AUTHOR*>";
    /** Template related constant */
    private static final String TEMPLATE_TITLE  = "<*TITLE*>";
    /** Template related constant */
    private static final String TEMPLATE_VERSION = "<*VERSION*>";
    /** Template related constant */
    private static final String TEMPLATE_ADDRESS  = "<*ADDRESS*>";
    /** Template related constant */
    private static final String TEMPLATE_LOGO  = "<*LOGO*>";
    /** Template related constant */
    private static final String TEMPLATE_MOTTO  = "<*MOTTO*>";
    /** Template related constant */
    private static final String TEMPLATE_MOTTO_AUTHOR = "<*MOTTO_AUTHOR*>";
    /** Template related constant */
    private static final String TEMPLATE_CONTENTS = "<*CONTENTS*>";
    /** Template related constant */
    private static final String TEMPLATE_COND_BEGIN = "<*IF*>";
    /** Template related constant */
    private static final String TEMPLATE_COND_END = "<*ENDIF*>";
    /** Template related constant */
    private static final String TEMPLATE_KEY_END = "*>";

    /**
     * Initializes an empty instance.
     *
     */
    public LatexFile() {
        // Every field starts null, so toString uses the default article layout with no title,
        // author, address or language package.
        this(null,null,null,null,null,null,null,null,null);
    }

    /**
     *
     * Initializes an instance with the given data.
     *
     * @param title the title of the document.
     * @param version the version to print in the document.
     * @param author the author of the document.
     * @param address the address of the author.
     * @param language the language of the document.
     * @param motto the motto to be printed in the document.
     * @param mottoAuthor the motto author to be printed in the document.
     * @param logo the logo of the document.
     * @param template the LaTex template to be used.
     */
    public LatexFile(String title, String version, String author, String address, String language, 
                     String motto, String mottoAuthor, LatexImage logo, String template) {
        this.title = title;        
        this.version = version;        
        this.author = author;
        this.address = address;
        this.language = language;
        this.motto = motto;
        this.logo = logo;     
        this.mottoAuthor = mottoAuthor;     
        this.template = template;
        // Content starts empty and keeps insertion order; toString renders it in that order.
        content = new ArrayList<>();        
    }

    /**
     *
     * Set the author of the document.
     *
     *
     * @param author the document author.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     *
     * Set the version to print in the document.
     *
     *
     * @param version the version.
     */
    public void setVersion(String version) {
        this.version = version;
    }


    /**
     *
     * Set the address of the document author.
     *
     *
     * @param address the document author address.
     */
    public void setAddress(String address) {
        this.address = address;
    }
    

    /**
     *
     * Set the title of the document.
     *
     *
     * @param title the document title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * Set the language of the document.
     *
     *
     * @param language the document language.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     *
     * Add an object to the document.
     *
     *
     * @param lfc the object to add.
     */
    public void add(LatexContent lfc) {
        content.add(lfc);
    }

    /**
     *
     * Add an array of object to the document.
     *
     *
     * @param lfc the object array to add.
     */
    public void add(LatexContent[] lfc) {
        // A null array throws NullPointerException here. Null elements are accepted here and only
        // fail later, when toString calls getLatexText on them.
        content.addAll(Arrays.asList(lfc));
    }

    /**
     *
     * Return the language package definition for the document language, if supported.
     *
     *
     * @return the language package definition, or an empty string.
     */
    private String getLangaugePackages() {
        // Matching is exact and case-sensitive. For example, "de" or "german" selects German
        // babel, but "German" or any unlisted language adds no package.
        StringBuilder s = new StringBuilder();
        if(language != null) {
            if(language.equals("de")||language.equals("german")||language.equals("deutsch")) {
                s.append("\\usepackage[german]{babel}\n");
            } else if(language.equals("fr")||language.equals("french")||language.equals("francais")) {
                s.append("\\usepackage[francais]{babel}\n");
            }
        }
        return s.toString();
    }

    /**
     *
     * Return the default packages to be used for any the document.
     *
     *
     * @return the default packages to be used for any the document.
     */
    private String getDefaultPackages() {
        StringBuilder s = new StringBuilder();
        s.append("\\usepackage[utf8]{inputenc}\n");
        s.append("\\usepackage[T1]{fontenc}\n");
        s.append("\\usepackage{textcomp}\n");
        s.append("\\usepackage{fullpage}\n");
        s.append("\\usepackage{color}\n");
        s.append("\\usepackage{hyperref}\n");
        s.append("\\usepackage{graphicx}\n");
        return s.toString();
    }    

    /**
     *
     * Sets custom page style definitions.
     *
     *
     * @param pagestyle  custom page style definitions.
     */
    public void setPageStyleDefinitions(String pagestyle) {
        this.pagestyle = pagestyle;
    }   
    
    /**
     *
     * Returns custom page style definitions.
     *
     *
     * @return  custom page style definitions.
     */
    private String getPageStyleDefinitions() {
        // A null value adds nothing, so the default layout only gets a blank line at this point.
        return pagestyle == null ? "" : pagestyle;
    }   

    /**
     *
     * Return the Latex text encoding of this object.
     *
     *
     * @return the Latex text encoding of this object.
     */
    @Override
    public String toString() {        
        StringBuilder mainContent = new StringBuilder();        
        // A single output info is shared by all content and then by the logo, so any state it
        // keeps runs across the whole document in that order.
        LatexOutputInfo lfi = new LatexOutputInfo();
        for(int i = 0; i < content.size(); i++) {
            // Each item is followed by a newline, so consecutive items never run together on one
            // line.
            mainContent.append(content.get(i).getLatexText(lfi)).append("\n");
        }

        // The default layout ignores version, logo, motto and motto author; only a template can
        // print them.
        if(template == null) {

            StringBuilder s = new StringBuilder();
            s.append("\\documentclass{article}\n\n");
            s.append(getLangaugePackages());
            s.append(getDefaultPackages()).append("\n");
            if(author != null && !author.isEmpty()) {
                // Values are inserted as given, without replacement of special characters.
                s.append("\\author{").append(author).append("}\n");
            }
            if(title != null && !title.isEmpty()) {
                s.append("\\title{").append(title).append("}\n");
            }
            if(address != null && !address.isEmpty()) {
                s.append("\\date{").append(address).append("\\\\ \\today}\n");
            }

            s.append("\\begin{document}\n");

            if(title != null && !title.isEmpty()) {
                // \maketitle is emitted only together with \title, because LaTeX stops with an
                // error when \maketitle has no title.
                s.append("\\maketitle\n");
            }
            // The table of contents is always emitted. It is filled in only by a later latex run
            // that reads the .toc file.
            s.append("\\tableofcontents\n"); 
            s.append(getPageStyleDefinitions()).append("\n");
            s.append(mainContent);
            s.append("\\end{document}\n");            
        
            return s.toString();                    
        } 
        // Maps each placeholder to its text. Null fields become "", so any conditional block that
        // tests them is dropped.
        Properties prop = new Properties();
        prop.setProperty(TEMPLATE_LANPACKAGES,getLangaugePackages());
        prop.setProperty(TEMPLATE_AUTHOR,author == null ? "" : author);
        prop.setProperty(TEMPLATE_TITLE,title == null ? "" : title);
        prop.setProperty(TEMPLATE_VERSION,version == null ? "" : version);
        prop.setProperty(TEMPLATE_ADDRESS,address == null ? "" : address);  
        // The logo is rendered after the main content, with the same output info.
        prop.setProperty(TEMPLATE_LOGO,logo == null ? "" : logo.getLatexText(lfi));  
        prop.setProperty(TEMPLATE_MOTTO,motto == null ? "" : motto);  
        prop.setProperty(TEMPLATE_MOTTO_AUTHOR,mottoAuthor == null ? "" : mottoAuthor);  
        prop.setProperty(TEMPLATE_CONTENTS,mainContent.toString());  

        // Conditional syntax: <*IF*><*KEY*>body<*ENDIF*>. The placeholder must follow <*IF*> with
        // nothing between them; otherwise the key does not match and the block is removed.
        String s = template;
        int ind, sind, eind;
        // resolve conditional blocks starting from the innermost (last) one
        while((sind = s.indexOf(TEMPLATE_COND_BEGIN)) != -1) {     
            while(s.indexOf(TEMPLATE_COND_BEGIN,sind+1) != -1) sind = s.indexOf(TEMPLATE_COND_BEGIN,sind+1);
            // Starting from the last <*IF*> means no other <*IF*> follows it, so the next
            // <*ENDIF*> is its own. Nested blocks therefore resolve inside out.
            eind = s.indexOf(TEMPLATE_COND_END, sind);
            // An unclosed block makes this message the whole returned text; no exception is
            // thrown.
            if(eind==-1) return "Unclosed condition found in template!";
            ind = s.indexOf(TEMPLATE_KEY_END, sind+TEMPLATE_COND_BEGIN.length())+TEMPLATE_KEY_END.length();
            // The key includes the full placeholder, e.g. "<*MOTTO*>". Keys that are not in prop
            // are treated as empty.
            String key = s.substring(sind+TEMPLATE_COND_BEGIN.length(),ind);        
            if(prop.get(key) != null && !prop.getProperty(key).isEmpty()) {
                s = s.substring(0, sind)+MyUtils.removeChars(s.substring(ind,eind),2," \t\n")+s.substring(eind+TEMPLATE_COND_END.length(),s.length());
            } else {
                // The whole block is dropped, from the start marker to the end marker.
                s = s.substring(0, sind)+s.substring(eind+TEMPLATE_COND_END.length(),s.length());
            }
        }   
        // Substitution runs after conditionals, so markers inside inserted values are never
        // treated as conditions. Keys are replaced one at a time in no fixed order. A value that
        // contains placeholder text may or may not be expanded, and unknown placeholders stay
        // literal.
        for(String key : prop.stringPropertyNames()) {
            s = s.replace(key,prop.getProperty(key));  
        }   
        
        return s;

    }


}
