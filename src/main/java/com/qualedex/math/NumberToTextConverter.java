/*
 * Turns a calculator entry into German words and maps the operator codes 1 to 4 to their word and
 * symbol forms. Word forms of operators and the division sign come from string resources through
 * MathCoach.getRString; plus, minus and times are fixed characters.
 */
package com.qualedex.math;

/**
 * Word and symbol forms of the calculator's entry. Operator codes are those of
 * Calculator.keyCodeToOperator: 1 +, 2 -, 3 x, 4 ÷.
 */
public class NumberToTextConverter {
	// Index 1 is the form used inside compounds (EINUNDZWANZIG, EINHUNDERT); a lone 1 gets its S
	// in numberToText.
	private static final String[] EINER = {"", "EIN", "ZWEI", "DREI", "VIER", "FÜNF", "SECHS",
			"SIEBEN", "ACHT", "NEUN", "ZEHN", "ELF", "ZWÖLF", "DREIZEHN", "VIERZEHN", "FÜNFZEHN",
			"SECHZEHN", "SIEBZEHN", "ACHTZEHN", "NEUNZEHN"};
	private static final String[] ZEHNER = {"", "", "ZWANZIG", "DREISSIG", "VIERZIG", "FÜNFZIG",
			"SECHZIG", "SIEBZIG", "ACHTZIG", "NEUNZIG"};
	
	/**
	 * German words in capitals for locale "de", e.g. 777 gives SIEBENHUNDERTSIEBENUNDSIEBZIG.
	 * Any other locale, and numbers outside 0 to 999, give the digits.
	 */
	public static String numberToText(int n, String locale) {
		// The locale and range check runs before the zero case, so any other locale gives "0"
		// rather than NULL.
		if (!"de".equals(locale) || n < 0 || n > 999)
			return String.valueOf(n);
		if (n == 0)
			return "NULL";
		String text = "";
		// Example 315: EINER[3] + "HUNDERT" gives DREIHUNDERT, then the rest 15 appends FÜNFZEHN.
		if (n >= 100)
			text = EINER[n/100] + "HUNDERT";
		int rest = n % 100;
		if (rest < 20)
			text += EINER[rest];
		else if (rest % 10 == 0)
			text += ZEHNER[rest/10];
		else
			text += EINER[rest%10] + "UND" + ZEHNER[rest/10];
		// Only a rest of exactly 1 takes the S, so 1 gives EINS and 101 gives EINHUNDERTEINS,
		// while 21 stays EINUNDZWANZIG.
		if (rest == 1)
			text += "S";
		return text;
	}
	
	public static String operatorToText(int op, MathCoach app) {
		if (op == 1)
			return app.getRString(R.string.operatorPlus);
		else if (op == 2)
			return app.getRString(R.string.operatorMinus);
		else if (op == 3)
			return app.getRString(R.string.operatorMal);
		else if (op == 4)
			return app.getRString(R.string.operatorGeteilt);
		// Codes outside 1 to 4 give the empty string.
		return "";
	}
	
	/**
	 * The symbols as Calculator.getChar labels the operator keys.
	 */
	public static String operatorToSymbol(int op, MathCoach app) {
		if (op == 1)
			return "+";
		else if (op == 2)
			return "-";
		else if (op == 3)
			return "x";
		else if (op == 4)
			return app.getRString(R.string.divisionsymbol);
		return "";
	}
}
