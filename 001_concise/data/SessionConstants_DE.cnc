! German names (language names only, so that the language can be switched back).
LANG:German:LANG_GERMAN
AUTH:System:AUTH_SYSTEM
Deutsch:LANG_GERMAN
Englisch:LANG_ENGLISH
