! Languages and authorities (read first by Session.initDictionary).
! LANG:<name>:<LANG_ID>, AUTH:<name>:<AUTH_ID>, then names <name>:<ID> in the last LANG and AUTH.
LANG:German:LANG_GERMAN
LANG:English:LANG_ENGLISH
AUTH:SystemTmp:AUTH_SYSTEMTMP
AUTH:ExternalTypes:AUTH_EXTERNALTYPES
AUTH:TypeSheets:AUTH_TYPESHEETS
AUTH:BasicDefinitions:AUTH_BASICDEFINITIONS
AUTH:BasicTypes:AUTH_BASICTYPES
AUTH:System:AUTH_SYSTEM
! their names in (English, System)
English:LANG_ENGLISH
German:LANG_GERMAN
System:AUTH_SYSTEM
SystemTmp:AUTH_SYSTEMTMP
ExternalTypes:AUTH_EXTERNALTYPES
TypeSheets:AUTH_TYPESHEETS
BasicDefinitions:AUTH_BASICDEFINITIONS
