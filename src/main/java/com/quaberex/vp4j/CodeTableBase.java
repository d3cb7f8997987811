/*
 * Splits a code section into segments, one per run of equal characters in workCode, then tests or
 * rewrites workCode using rules written inside angle brackets. splitSegments fills the shared
 * WorkTable with each run's key character and the input characters under it; applyFlags,
 * matchesRule and applyRule then look segments up in that table by key. parseRules reads ruleText,
 * so workCode and ruleText must be set first. Each rule that parses rewrites workCode at once, and
 * the table is not re-split between rules. Every working method catches and drops any exception,
 * which can leave partly updated state behind.
 */
package com.quaberex.vp4j;

/** 
 * Base class which parses VIN code sections into segments and provides 
 * targeted code value substitution capabilities.
 * @see #splitSegments	
 * @see #parseRules
 */
class CodeTableBase
{
	protected static final int STATUS_NONE			= 0;
	protected static final int STATUS_CHECKED		= 2;
	protected static final int STATUS_PARTIAL		= 1;
	protected static final int STATUS_FAILED		= 3;
	protected static final int STATUS_CLEAR			= 0;
	
	protected String input = null;
	/**
	 * Holds one key character per input position; splitSegments reads it position by position, and
	 * applyRule overwrites single characters in it. It must be at least as long as the segment
	 * being split.
	 */
	protected String workCode = null;
	/**
	 * Text holding the rewrite rules that parseRules reads.
	 */
	protected String ruleText = null;
	
	protected ScratchTable scratch = new ScratchTable();
	protected WorkTable table = null;
	
	/**
	 * Working state for one parse: positions holds 1-based start indexes of the current piece,
	 * parts holds the text between delimiters, and ranges and codes hold the bounds and
	 * replacements for each range. Arrays hold MAX_SIZE entries, and more rules than that end the
	 * parse through the caught exception.
	 */
	protected static class RuleParser
	{
		static final int MAX_SIZE = 256;
		
		int[] positions = new int[MAX_SIZE];
		String[] parts = new String[4];
		int ruleCount;
		String[] rules = new String[MAX_SIZE];
		int valueCount;
		int[] values = new int[MAX_SIZE];
		int partCount;
		char currentChar;
		char key;
		int rangeCount;
		int rangeSide;
		int codeCount;
		String[] codes = new String[MAX_SIZE];
		String[][] ranges = new String[MAX_SIZE][2];
	}
	
	protected static class WorkTable
	{
		/**
		 * At most 30 segments; keys, codes and values are parallel arrays filled from index 0 to
		 * count-1.
		 */
		static final int SIZE = 30;
		String[] keys = new String[SIZE];
		String[] codes = new String[SIZE];
		String[] values = new String[SIZE];
		int count;
	}
	
	protected static class ScratchTable
	{
		static final int SIZE = 30;
		String[] codes = new String[SIZE];
		String[] keys = new String[SIZE];
		String[] values = new String[SIZE];
		int count;
	}
	
	protected CodeTableBase()
	{
		table = new WorkTable();
	}
	
	/**
	 * Uses the given table directly instead of creating a new one, so changes made here are seen
	 * by anyone holding the same WorkTable.
	 */
	protected CodeTableBase(WorkTable table)
	{
		this.table = table;
	}
	
	/**
	 * Fills all 30 slots with empty strings rather than null, because splitSegments appends to
	 * codes and a null slot would become the text "null" followed by the character.
	 */
	protected void clearTable()
	{
		try
		{
			for (int i1 = 1; i1 <= WorkTable.SIZE; i1++)
			{
				table.keys[i1-1] = "";
				table.codes[i1-1] = "";
				table.values[i1-1] = "";
			}
			table.count = 0;
		}
		catch(Exception ignore) {}
	}

	protected void clearScratch()
	{
		try
		{
			for (int i1 = 1; i1 <= ScratchTable.SIZE; i1++)
			{
				scratch.keys[i1-1] = "";
				scratch.codes[i1-1] = "";
				scratch.values[i1-1] = "";
			}
			scratch.count = 0;
		}
		catch(Exception ignore) {}
	}
	
	/**
	 * Only segments keyed "J" or "h" get their code copied into values; other values keep whatever
	 * they held.
	 */
	protected void applyFlags()
	{
		try 
		{
			for (int i1 = 1; i1 <= table.count; i1++)
			{
				if (table.keys[i1-1].equals("J"))
				{
					table.values[i1-1] = table.codes[i1-1];
				}
				else if (table.keys[i1-1].equals("h"))
				{
					table.values[i1-1] = table.codes[i1-1];
				}
			}
		}
		catch (Exception ignore) {}
	}
	
	/**
	 * Splits an input VIN code section into segments appropriate for substitution.
	 * 
	 * Each table will use a workCode to determine grouping and stores the grouped
	 * code values in the table's codes array.
	 */
	protected void splitSegments(String segment)
	{
		// Example: segment "1FT" with workCode "AAB" gives keys {"A","B"}, codes {"1F","T"} and
		// count 2. Keys that are not adjacent form separate segments, so "ABA" gives three
		// segments. More than 30 runs, or a workCode shorter than the segment, throws inside the
		// loop.
		try
		{
			char codeSubstitution = '\0';
			char currentSubstitution = '\0';
			int segmentNo = 0;
			int segmentLength = 0;
			
			clearTable();
			clearScratch();
			
			for (int charPos = 1; charPos <= segment.length(); charPos++)
			{
				char value = segment.charAt(charPos-1);
				currentSubstitution = workCode.charAt(charPos-1);
				
				// A new segment starts whenever the key character differs from the previous one;
				// the first character always differs from the initial '\0'.
				if (currentSubstitution != codeSubstitution)
				{										
					segmentNo += 1;				
				}
				table.keys[segmentNo-1] = String.valueOf(currentSubstitution);
				table.codes[segmentNo-1] = String.valueOf(table.codes[segmentNo-1]) + String.valueOf(value);								
				codeSubstitution = currentSubstitution;
			}
			// Count is written only after the whole loop finishes, so any exception above leaves
			// count at 0, even though some keys and codes may already be filled.
			table.count = segmentNo;
		}
		catch (Exception ignore) {}
	}
	
	/**
	 * Returns true as soon as any <key=values> rule matches a segment, trying rules in order. A
	 * value list such as <A=XYZ> matches when the segment's code appears inside it, so "Y" or "XY"
	 * both match. A range such as <A=1-3> compares only the first character of the code. Text
	 * after an apostrophe is ignored.
	 */
	protected boolean matchesRule(String code)
	{
		boolean isMatch = false;
		RuleParser r = new RuleParser();
		
		try
		{
			String rule = "";
			int groupCount = 0;
			
			int commentPosition = code.indexOf("'");
			if (commentPosition > -1)
			{
				rule = code.substring(0, commentPosition);
			}
			else
			{
				rule = code;
			}
			
			r.positions[1-1] = 1;
			
			for (int charPos = 1; charPos <= rule.length(); charPos++)
			{
				r.currentChar = rule.charAt(charPos-1);
				// Each '<' restarts the span, and each '>' saves the text from the latest '<'
				// through the '>' as one rule, brackets included.
				if (r.currentChar == '<')
				{
					r.positions[1-1] = charPos;
				}
				else if (r.currentChar == '>')
				{
					r.ruleCount = r.ruleCount + 1;
					r.rules[r.ruleCount-1] = rule.substring(r.positions[1-1]-1, charPos);
				}
			}
			if (r.ruleCount == 0)
			{
				return false;
			}
			
			// A rule that does not split into exactly a key and a value part returns false right
			// away, so the rules after it are never tried.
			for (int ruleNo = 1; ruleNo <= r.ruleCount; ruleNo++)
			{
				r.partCount = 0;
				groupCount = 0;
				for (int i1 = 1; i1 <= 10; i1++)
				{
					r.positions[i1-1] = 1;
				}
				for (int i1 = 1; i1 <= 4; i1++)
				{
					r.parts[i1-1] = "";
				}
				
				for (int charPos = 1; charPos <= r.rules[ruleNo-1].length(); charPos++)
				{
					r.currentChar = r.rules[ruleNo-1].charAt(charPos-1);
					if (r.currentChar == '<')
					{
						r.positions[2-1] = charPos + 1;
					}
					else if (r.currentChar == '=')
					{
						r.parts[2-1] = r.rules[ruleNo-1].substring(r.positions[2-1]-1, charPos);
						r.positions[3-1] = charPos + 1;
						r.partCount = r.partCount + 1;
					}
					else if (r.currentChar == '>')
					{
						r.parts[3-1] = r.rules[ruleNo-1].substring(r.positions[3-1]-1, charPos);
						r.partCount = r.partCount + 1;
					}
				}
				r.parts[2-1] = r.parts[2-1].trim();
				r.key = r.parts[2-1].charAt(1-1);
				
				if (r.partCount != 2)
				{
					return false;
				}
				
				// When the key occurs in several segments, the last one is tested. If the key is
				// missing, groupCount stays 0 and the lookup below throws, so the method ends with
				// false.
				for (int i1 = 1; i1 <= table.count; i1++)
				{
					if (table.keys[i1-1].charAt(1-1) == r.key)
					{
						groupCount = i1;
					}
				}
				
				int dashPos = r.parts[3-1].indexOf("-");
				// Bounds are upper-cased but the segment code is not. Example: <A=1-3> with code
				// "25" compares '2' against '1' through '3' and matches.
				if (dashPos > -1)
				{
					r.ranges[1-1][1-1] = r.parts[3-1].substring(1-1, dashPos).trim().toUpperCase();
					r.ranges[1-1][2-1] = r.parts[3-1].substring(dashPos + 1).trim().toUpperCase();
					if (table.codes[groupCount-1].charAt(1-1) >= r.ranges[1-1][1-1].charAt(1-1) && table.codes[groupCount-1].charAt(1-1) <= r.ranges[1-1][2-1].charAt(1-1))
					{
						return true;
					}
				}
				else
				{
					r.ranges[1-1][1-1] = r.parts[3-1].trim().toUpperCase();
					if (r.ranges[1-1][1-1].indexOf(table.codes[groupCount-1])>= 0)
					{
						return true;
					}
				}
			}
			return false;
			
		}
		catch(Exception ignore){}
		
		// isMatch is never set to true, so reaching this line, which only happens through an
		// exception, always returns false.
		return isMatch;
	}
	
	/**
	 * Finds the last segment whose key equals r.key, then the last range whose bounds, compared by
	 * first character, contain that segment's first character. It then writes the i-th character
	 * of that range's code at the i-th workCode position. It returns without changes when either
	 * search finds nothing.
	 */
	protected void applyRule(RuleParser r, String code)
	{
		try
		{
			int groupCount = 0;
			int segmentIndex = 0;
			
			for (int i1 = 1; i1 <= table.count; i1++)
			{
				if (table.keys[i1-1].charAt(1-1) == r.key)
				{
					groupCount = i1;
				}
			}
			if (groupCount == 0)
			{
				return;
			}
			
			for (int i1 = 1; i1 <= r.rangeCount; i1++)
			{
				if (table.codes[groupCount-1].charAt(1-1) >= r.ranges[i1-1][1-1].charAt(1-1) && table.codes[groupCount-1].charAt(1-1) <= r.ranges[i1-1][2-1].charAt(1-1))
				{
					segmentIndex = i1;
				}
			}
			if (segmentIndex == 0)
			{
				return;
			}
			
			for (int i1 = 1; i1 <= r.valueCount; i1++)
			{
				// Replaces exactly one character at 1-based position values[i]. A position past
				// the end, or a code shorter than the position list, throws, and positions already
				// replaced stay replaced.
				workCode = workCode.substring(1-1, r.values[i1-1]-1) + r.codes[segmentIndex-1].charAt(i1-1) + workCode.substring(r.values[i1-1]);
			}		
		}
		catch(Exception ignore){}
	}
	
	/**
	 * Rules are applied in order; the first malformed rule ends processing for itself and every
	 * later rule, because each check returns rather than skipping ahead.
	 */
	protected void parseRules(String code)
	{
		try
		{
			// Each rule is enclosed within < > and has the form
			//   (p1,p2,..)key[from-to,from-to,..:code,code,..]
			// p1,p2,..   1-based positions in workCode to replace
			// key        segment key whose value is tested
			// from-to    accepted ranges for the first character of that value
			// code       replacement characters, one code per range
	
			RuleParser r = new RuleParser();
			
			r.positions[1-1] = 1;
			for (int charPos = 1; charPos <= ruleText.length(); charPos++)
			{
				r.currentChar = ruleText.charAt(charPos-1);
				if (r.currentChar == '<')
				{
					r.positions[1-1] = charPos;
				} 
				else if (r.currentChar == '>')
				{
					r.ruleCount = r.ruleCount + 1;
					r.rules[r.ruleCount-1] = ruleText.substring(r.positions[1-1]-1, charPos);
				}
			}
			if (r.ruleCount == 0)
			{ 
				return;
			}
			
			// Example: "<(3,5)A[0-4,5-9:XY,ZW]>" gives parts "(3,5)", "A[", "0-4,5-9:" and
			// "XY,ZW]", each keeping its closing delimiter. That yields positions {3,5}, key 'A',
			// ranges 0-4 and 5-9, and codes "XY" and "ZW". With the A segment code "7", positions
			// 3 and 5 of workCode become 'Z' and 'W'.
			for (int ruleNo = 1; ruleNo <= r.ruleCount; ruleNo++)
			{
				r.partCount = 0;
				r.rangeCount = 0;
				r.valueCount = 0;
				
				for (int i1 = 1; i1 <= 10; i1++)
				{
					 r.positions[i1-1] = 1;
				}
				for (int i1 = 1; i1 <= 4; i1++)
				{
					 r.parts[i1-1] = "";
				}
			
				for (int charPos = 1; charPos <= r.rules[ruleNo-1].length(); charPos++)
				{
					r.currentChar = r.rules[ruleNo-1].charAt(charPos-1);
					if (r.currentChar == '(')
					{
						r.positions[1-1] = charPos;
						r.partCount = r.partCount + 1;
					}
					else if (r.currentChar == ')')
					{
						r.parts[1-1] = r.rules[ruleNo-1].substring(r.positions[1-1]-1, charPos);
						r.positions[2-1] = charPos + 1;
						r.partCount = r.partCount + 1;
					}
					else if (r.currentChar == '[')
					{
						r.parts[2-1] = r.rules[ruleNo-1].substring(r.positions[2-1]-1, charPos);
						r.positions[3-1] = charPos + 1;
						r.partCount = r.partCount + 1;
					}
					else if (r.currentChar == ':')
					{
						r.parts[3-1] = r.rules[ruleNo-1].substring(r.positions[3-1]-1, charPos);
						r.positions[4-1] = charPos + 1;
						r.partCount = r.partCount + 1;
					}
					else if (r.currentChar == ']')
					{
						r.parts[4-1] = r.rules[ruleNo-1].substring(r.positions[4-1]-1, charPos);	
						r.partCount = r.partCount + 1;
					}
				}
				// All five delimiters '(', ')', '[', ':' and ']' must be seen.
				if (r.partCount != 5)
				{
					return;
				}
			
				// Position list, starting after the opening parenthesis
				r.positions[1-1] = 2;
				r.valueCount = 0;
				for (int charPos = 1; charPos <= r.parts[1-1].length(); charPos++)
				{
					r.currentChar = r.parts[1-1].charAt(charPos-1);
					if (r.currentChar == ',' || r.currentChar == ')')
					{
						r.valueCount = r.valueCount + 1;
						// Parsed as a double and truncated, so "3.0" gives 3; text that is not a
						// number throws and ends all parsing.
						r.values[r.valueCount-1] = (int) Double.valueOf(r.parts[1-1].substring(r.positions[1-1]-1, charPos - 1)).doubleValue();
						r.positions[1-1] = charPos + 1;
					}
				}
				
				r.parts[2-1] = r.parts[2-1].trim();
				r.key = r.parts[2-1].charAt(1-1);
				r.positions[3-1] = 1;
				r.rangeSide = 1;
				r.rangeCount = 1;
				
				for (int charPos = 1; charPos <= r.parts[3-1].length(); charPos++)
				{
					r.currentChar = r.parts[3-1].charAt(charPos-1);
					if (r.currentChar == '-')
					{
						r.ranges[r.rangeCount-1][r.rangeSide-1] = r.parts[3-1].substring(r.positions[3-1]-1, charPos - 1);
						r.positions[3-1] = charPos + 1;
						r.rangeSide = 2;
					}
					else if (r.currentChar == ',')
					{
						r.ranges[r.rangeCount-1][r.rangeSide-1] = r.parts[3-1].substring(r.positions[3-1]-1, charPos - 1);
						r.positions[3-1] = charPos + 1;
						r.rangeCount = r.rangeCount + 1;
						r.rangeSide = 1;
					}
					else if (r.currentChar == ':')
					{
						r.ranges[r.rangeCount-1][r.rangeSide-1] = r.parts[3-1].substring(r.positions[3-1]-1, charPos - 1);
					}
				}
				for (int i1 = 1; i1 <= r.rangeCount; i1++)
				{
					r.ranges[i1-1][1-1] = r.ranges[i1-1][1-1].trim();
					r.ranges[i1-1][2-1] = r.ranges[i1-1][2-1].trim();
					// Each range needs both a start and an end; "0-4" is valid, but "0" alone
					// leaves one side unset and stops parsing.
					if ((r.ranges[i1-1][1-1].equals("")) || (r.ranges[i1-1][2-1].equals("")))
					{
						return;
					}
				}
			
				// A rule must list at least two ranges.
				if (r.rangeCount < 2)
				{
					return;
				}
				r.positions[4-1] = 1;
				r.codeCount = 0;
				
				for (int charPos = 1; charPos <= r.parts[4-1].length(); charPos++)
				{
					r.currentChar = r.parts[4-1].charAt(charPos-1);
					if (r.currentChar == ',')
					{
						r.codeCount = r.codeCount + 1;
						r.codes[r.codeCount-1] = r.parts[4-1].substring(r.positions[4-1]-1, charPos -1);
						r.codes[r.codeCount-1] = r.codes[r.codeCount-1].trim();
						r.positions[4-1] = charPos + 1;
					}
					else if (r.currentChar == ']')
					{
						r.codeCount = r.codeCount + 1;
						r.codes[r.codeCount-1] = r.parts[4-1].substring(r.positions[4-1]-1, charPos -1);
						r.codes[r.codeCount-1] = r.codes[r.codeCount-1].trim();
					}
				}
				// Exactly one code per range is required, because applyRule indexes codes by the
				// matching range's number.
				if (r.codeCount != r.rangeCount)
				{
					return;
				}
		
				applyRule(r, code);
			}
		}
		catch(Exception ignore) {}
	}
}
