/*
 * Binds a user name to the session's stored user objects and keeps the ids of the user and of its
 * root, workspace and config objects. The constructor either creates the user, storing the name
 * and a salted PBKDF2 hash of the password, or finds an existing user and checks the password.
 * Both paths then find or add the root, workspace and config objects and fill in default config
 * values. Config reads and writes all go through the config id, one field each: the name-based
 * methods switch the session's auth id to 12 while they run, and the id-based ones do not.
 */
package concise.users;

import concise.core.ConciseException;
import concise.core.Config;
import concise.core.memory.Sem;
import concise.core.memory.SemTemplate;
import concise.core.memory.SimpleSem;
import concise.external.External;
import concise.external.objects.ExternalAbstract2DShape;
import concise.external.objects.ExternalColor;
import concise.external.objects.ExternalFont;
import concise.external.objects.ExternalTimer;
import concise.external.values.ExternalBoolean;
import concise.external.values.ExternalDimension;
import concise.external.values.ExternalDouble;
import concise.external.values.ExternalInteger;
import concise.external.values.ExternalPoint;
import concise.external.values.ExternalString;
import concise.session.Session;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import tools.MyUtils;

public class User {

  /**
   * Session used for most lookups and writes; the config getters and the name lookup in
   * storeConfigData still go through Session.getInstance().
   */
  private Session sess;
  /**
   * isValid treats any value above zero as a known user.
   */
  private int userId;
  private int rootId;
  private int workspaceId;
  private int configId;
  
  /**
   * newUser chooses between creating and logging in; both paths end with userId set, then share
   * the root, workspace, config and defaults setup.
   */
  public User(Session sess, String userName, String password, boolean newUser) throws ConciseException {
    Sem s;
    this.sess = sess;
    if (newUser){
      // Duplicate names are refused before any sem is added.
      if (sess.isUser(userName))
        throw new UserException("Cannot create a new user since the user name '"+userName+"' already exists!");
      // The new user object gets the next free object id as its entry, which becomes userId and is
      // given type 67.
      s = sess.addSem(new SemTemplate(70, userName, sess.getNextFreeObjectId()));
      userId = s.getEntry();      
      sess.setType(userId, 67);
      // The name is also stored under field 212, which getUserName reads back.
      s = sess.addSem(new SemTemplate(userId, 212, userName));
      // A fresh 16-byte salt per user means two users with the same password still store different
      // strings.
      byte[] salt = new byte[16];
      new SecureRandom().nextBytes(salt);
      s = sess.addSem(new SemTemplate(userId, 157, hash(password, salt)));
    }
    else{
      // A result of zero or below counts as an unknown name.
      userId = sess.findUserId(userName);
      if (userId<=0)
        throw new UserException("User '"+userName+"' is not known!");
      // Field 157 holds the salt and hash string written when the user was created.
      Integer entry = sess.getEntry(userId, 157);
      if (entry==null)
        throw new UserException("Invalid user '"+userName+"', password data missing!");
      String pass = sess.getString(entry);
      // a null password comes from Session.getUser, which rebuilds a user already logged in
      if (pass==null || password!=null && !matches(password, pass))
        throw new UserException("Wrong password!");
    }
    // The root, workspace and config objects are each looked up first and only added when absent,
    // so rebuilding an existing user reuses the same ids.
    s = sess.getSem(userId, 69);
    if (s==null)
      s = sess.addSem(new SemTemplate(userId, 69, userName));
    rootId = s.getEntry();

    // The workspace is found through 68 and the user name, not through the user object.
    s = sess.getSem(68, userName);
    System.err.println();
    if (s==null)
      s = sess.addSem(new SemTemplate(68, userName, sess.getNextFreeObjectId()));
    workspaceId = s.getEntry();

    s = sess.getSem(userId, 112);
    if (s==null)
      s = sess.addSem(userId, 112, sess.getNextFreeObjectId());
    configId = s.getEntry();
    
    if (getConfigDataId(118)!=15) // check whether user config data have been already initialized
    {  
      // set default user values
      storeConfigData(110, new ExternalString(""+MyUtils.getFileSep()));
      storeConfigData(218, new ExternalString(MyUtils.getWorkingDir()));
      storeConfigData(82, new ExternalString(Config.getDataDir()));
      storeConfigData(180, new ExternalString(Config.getSessionFileName()));
      storeConfigData(182, new ExternalString(""+Config.showSessionSelectorOnStart()));
      
      if (!hasConfigData(124)) storeConfigData(124, new ExternalString(""));
      
      if (!hasConfigData(128)) storeConfigData(128,   new ExternalString(""));
      if (!hasConfigData(305)) storeConfigData(305,   new ExternalString(""));
      if (!hasConfigData(127)) storeConfigData(127,   new ExternalString(""));
      if (!hasConfigData(123)) storeConfigData(123,   new ExternalString(""));
      if (!hasConfigData(126)) storeConfigData(126,   new ExternalString(""));
      
      if (!hasConfigData(159)) storeConfigData(159, new ExternalString("jpg"));
      // For example, when field 160 already holds a size, the 1024 by 768 default is skipped and
      // the user's value stays.
      if (!hasConfigData(160)) storeConfigData(160, new ExternalDimension(1024,768));
 
      if (!hasConfigData(96)) storeConfigData(96, new ExternalFont("Serif",0,12));
      if (!hasConfigData(143)) storeConfigData(143, new ExternalFont("Serif",0,13));
      if (!hasConfigData(202)) storeConfigData(202, new ExternalFont("Serif",2,9));
      if (!hasConfigData(214)) storeConfigData(214, new ExternalFont("Serif",0,12));
      
      if (!hasConfigData(94))  storeConfigData(94,  new ExternalBoolean(true));
      if (!hasConfigData(99))  storeConfigData(99,  new ExternalInteger(1));
      if (!hasConfigData(158))  storeConfigData(158,  new ExternalDimension(0,50));
      if (!hasConfigData(111))  storeConfigData(111,  new ExternalBoolean(false));
      if (!hasConfigData(140))  storeConfigData(140,  new ExternalColor(Color.CYAN));
      if (!hasConfigData(179))  storeConfigData(179,  new ExternalColor(Color.YELLOW));
      if (!hasConfigData(117))  storeConfigData(117,  new ExternalColor(Color.LIGHT_GRAY));
      if (!hasConfigData(185))  storeConfigData(185,  new ExternalColor(Color.RED));
      if (!hasConfigData(144))  storeConfigData(144,  new ExternalColor(Color.GREEN));
      if (!hasConfigData(142))  storeConfigData(142,  new ExternalColor(Color.BLACK));
      
      if (!hasConfigData(93))  storeConfigData(93,  new ExternalColor(Color.GREEN));
      if (!hasConfigData(178))  storeConfigData(178,  new ExternalColor(Color.YELLOW));
      if (!hasConfigData(97))  storeConfigData(97,  new ExternalColor(Color.GREEN));
      if (!hasConfigData(95))  storeConfigData(95,  new ExternalColor(Color.BLACK));
      if (!hasConfigData(200))  storeConfigData(200,  new ExternalColor(new Color(255,200,200)));
      if (!hasConfigData(8))  storeConfigData(8,  new ExternalColor(new Color(180,180,255)));
      if (!hasConfigData(309))  storeConfigData(309,  new ExternalColor(new Color(255,255,102)));
      
      if (!hasConfigData(4))  storeConfigData(4,  new ExternalInteger(10));
      if (!hasConfigData(5))  storeConfigData(5,  new ExternalInteger(5));
      if (!hasConfigData(208))  storeConfigData(208,  new ExternalBoolean(false));
      if (!hasConfigData(207))  storeConfigData(207,  new ExternalBoolean(false));
      if (!hasConfigData(209))  storeConfigData(209,  new ExternalInteger(8));
      if (!hasConfigData(134))  storeConfigData(134,  new ExternalInteger(10));
      if (!hasConfigData(311))  storeConfigData(311,  new ExternalInteger(6));
      if (!hasConfigData(146))  storeConfigData(146,  ExternalAbstract2DShape.OVAL);
      if (!hasConfigData(210))  storeConfigData(210,  ExternalAbstract2DShape.OVAL);
      if (!hasConfigData(107))  storeConfigData(107,  ExternalAbstract2DShape.ASTERIX);
      if (!hasConfigData(203))  storeConfigData(203,  ExternalAbstract2DShape.ROUND_RECTANGLE);
      if (!hasConfigData(181))  storeConfigData(181,  new ExternalBoolean(true));
      if (!hasConfigData(10))  storeConfigData(10,  ExternalAbstract2DShape.OVAL);
      if (!hasConfigData(307))  storeConfigData(307,  new ExternalBoolean(true));
      if (!hasConfigData(308))  storeConfigData(308,  ExternalAbstract2DShape.OVAL);
      if (!hasConfigData(204))  storeConfigData(204,  new ExternalPoint(0.7,0.7));
      if (!hasConfigData(11))  storeConfigData(11,  new ExternalPoint(0.3,0.4));
      if (!hasConfigData(310))  storeConfigData(310,  new ExternalPoint(0.3,0.4));
      if (!hasConfigData(141))  storeConfigData(141,  new ExternalInteger(120));
      if (!hasConfigData(306))  storeConfigData(306,  new ExternalInteger(1000));
      if (!hasConfigData(220))  storeConfigData(220,  new ExternalBoolean(false));
      
      // the version number is stored as external data as well:
      
      Double version = Session.getVersionNumber();
      // Field 215 gets a double when the session reports a version and an empty string otherwise,
      // so readers of 215 must accept either type.
      if (version!=null)
        this.storeConfigData(215, new ExternalDouble(version.doubleValue()));
      else
        this.storeConfigData(215, new ExternalString(""));
      
      if (!hasConfigData(77))
      {
        // A timer built with 1000L is stored only when field 77 has none, so an existing timer is
        // kept.
        ExternalTimer timer = new ExternalTimer(1000L);
        storeConfigData(77,timer);
      }
    }
  }
  /** The stored form of a password: "salt:hash" in Base64, the hash being PBKDF2 of the password with the salt. */
  private static String hash(String password, byte[] salt) throws UserException {
    try {
      // With 65536 iterations and a 256-bit key the hash is 32 bytes; the 16-byte salt encodes to
      // 24 Base64 characters and the hash to 44, so the stored string is 69 characters long with
      // the colon.
      byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
          .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
      return Base64.getEncoder().encodeToString(salt)+":"+Base64.getEncoder().encodeToString(h);
    } catch (GeneralSecurityException ex) {
      throw new UserException("Cannot hash the password: "+ex.getMessage());
    }
  }
  /** Whether the password hashes, with the stored salt, to the stored "salt:hash" form. */
  private static boolean matches(String password, String stored) throws UserException {
    // A stored value without a colon returns false before any hashing. Otherwise the full
    // recomputed string, salt included, is compared with MessageDigest.isEqual, which does not
    // stop at the first differing byte.
    int colon = stored.indexOf(':');
    return colon>=0 && MessageDigest.isEqual(hash(password, Base64.getDecoder().decode(stored.substring(0, colon)))
        .getBytes(StandardCharsets.UTF_8), stored.getBytes(StandardCharsets.UTF_8));
  }
  public int getUserId(){
    return userId;
  }
  public int getRootId(){
    return rootId;
  }
  public int getWorkspaceId(){
    return workspaceId;
  }
  public int getUserConfigId(){
    return configId;
  }
  /**
   * Only the id is checked, not whether the user's sems still exist.
   */
  public boolean isValid(){
    return userId>0;
  }
  /**
   * Returns null when field 212 has no entry.
   */
  public String getUserName(){
    Integer entry =sess.getEntry(userId, 212);
    if (entry!=null)
      return sess.getString(entry);
    return null;
  }
  /**
   * Returns the stored salt and hash string from field 157, not the password as typed.
   */
  public String getPassword(){
    Integer entry =sess.getEntry(userId, 157);
    if (entry!=null)
      return sess.getString(entry);
    return null;
  }
  public void storeConfigData(String field, External value){
    // The auth id is switched to 12 only for the write and restored in finally, even when the call
    // throws.
    int authId = sess.setCurrentAuthId(12);
    try{
      sess.createExternal(getUserConfigId(), Session.getInstance().getNameId(field), value);
    }
    finally{
      sess.setCurrentAuthId(authId);
    }
  }
  /**
   * The constructor writes its defaults through this method under whatever auth id the session
   * has; being final, it cannot be overridden.
   */
  public final void storeConfigData(int fieldId, External value){
    sess.createExternal(getUserConfigId(), fieldId, value);
  }
  /**
   * Stores a reference to an existing object id instead of an external value, with the same auth
   * switch as the named External form.
   */
  public void storeConfigData(String field, int valueId){
    int authId = sess.setCurrentAuthId(12);
    try{
      sess.addSem(new SemTemplate(getUserConfigId(), field, valueId));
    }
    finally{
      sess.setCurrentAuthId(authId);
    }
  }
  /**
   * Same as the named form, but without the auth switch.
   */
  public void storeConfigData(int fieldId, int valueId){
    sess.addSem(getUserConfigId(), fieldId, valueId);
  }
  /**
   * The result is taken inside the try, before the auth id is restored.
   */
  public boolean hasConfigData(String field){
    int authId = sess.setCurrentAuthId(12);
    SimpleSem s;
    try 
    {
      s = sess.getSem(getUserConfigId(), field);
      return (s!=null);
    }
    finally
    {
      sess.setCurrentAuthId(authId);
    }
  }
  /**
   * The constructor uses this to guard defaults; it checks only that some entry exists, not what
   * type it holds.
   */
  public final boolean hasConfigData(int fieldId){
    return sess.getEntry(getUserConfigId(), fieldId)!=null;
  }
  /**
   * Returns null when the field is absent, otherwise the getObject value of the stored external.
   */
  public Object getConfigData(String field) {
    int authId = sess.setCurrentAuthId(12);
    SimpleSem s;
    try 
    {
      s = sess.getSem(getUserConfigId(), field);
      if (s==null)
        return null;
      return Session.getInstance().getExternal(s.getEntry()).getObject();
    }
    finally
    {
      sess.setCurrentAuthId(authId);
    }
  }
  /**
   * Id-based form without the auth switch; null when the field has no entry.
   */
  public Object getConfigData(int fieldId) {
    Integer entry =sess.getEntry(getUserConfigId(), fieldId);    
    if (entry!=null)
      return Session.getInstance().getExternal(entry.intValue()).getObject();
    return null;
  }
  /**
   * Returns the External wrapper itself instead of its object.
   */
  public External getConfigExternal(int fieldId) {
    Integer entry =sess.getEntry(getUserConfigId(), fieldId);    
    if (entry!=null)
      return Session.getInstance().getExternal(entry.intValue());
    return null;
  }
  /**
   * Returns -1 when absent, otherwise the entry's object id rather than its value.
   */
  public int getConfigDataId(String field) {
    int authId = sess.setCurrentAuthId(12);
    SimpleSem s;
    try 
    {
      s = sess.getSem(getUserConfigId(), field);
      if (s==null)
        return -1;
      return s.getEntry();
    }
    finally
    {
      sess.setCurrentAuthId(authId);
    }
  }
  /**
   * The constructor compares this with 15 for field 118; a missing field gives -1, so a user
   * without it gets the defaults.
   */
  public final int getConfigDataId(int fieldId) {
    Integer entry =sess.getEntry(getUserConfigId(), fieldId);    
    if (entry!=null)
      return entry.intValue();
    return -1;
  }
  public String toString(){
    // When getUserName gives null, string concatenation prints it as "null".
    return getUserName()+": userId:"+Session.getInstance().getName(userId)+", rootId:"+Session.getInstance().getName(rootId);
  }
}
