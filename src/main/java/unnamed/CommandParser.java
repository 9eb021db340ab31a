/*
 * Parses one command line of the form "word name(value) name(value) ...". The leading word goes to
 * the listener's setCommand, and each name/value pair goes to addParameter as soon as it is read.
 * All reads share the cursor n, which starts at 0 and only moves forward, so the public read
 * methods depend on the order parseLine calls them in. Malformed input throws a RuntimeException
 * holding the input and the cursor, and pairs already reported stay reported. For example, "send
 * to(a\)b)" gives command "send" and the pair ("to", "a)b").
 */
package unnamed;

public class CommandParser
{
	private String input = null;
	private ParseListener handler = null;
	private int n = 0;

	public CommandParser(String input, ParseListener handler)
	{
		this.input = input;
		this.handler = handler;
		this.n = 0;
	}

	public void parseLine() throws java.lang.RuntimeException
	{
		// The word is empty when the line starts with a non-letter, and the following skipSpaces
		// then throws unless that character is a space.
		handler.setCommand(readWord());
		skipSpaces();

		// Each part must be followed by at least one space or the end, because skipSpaces throws
		// on any other character, so "cmd a(x)b(y)" fails at "b".
		while (!atEnd())
		{
			parseEntry();
			skipSpaces();
		}
	}

	public String readWord()
	{
		int start = n;

		while (!atEnd() && isLetter(input.charAt(n)))
		{
			n++;
		}

		return input.substring(start, n);
	}

	public void parseEntry() throws java.lang.RuntimeException
	{
		String name = readName();
		expect('(');
		String data = readValue();
		expect(')');
		handler.addParameter(name, data);
	}

	public void expect(char ch) throws java.lang.RuntimeException
	{
		if (input.charAt(n) == ch)
			n++;
		else
			throw new RuntimeException(input + "; n=" + n);
	}

	/**
	 * A name is letters only and ends at '('. Any other character before '(' throws, and so does a
	 * letter that is the last character of the input.
	 */
	public String readName() throws java.lang.RuntimeException
	{
		int start = n;

		while (input.charAt(n) != '(')
		{
			if (isLetter(input.charAt(n)))
			{
				n++;

				if (atEnd())
				{
					throw new RuntimeException(input + "; n=" + n);
				}
			}
			else
			{
                System.out.println(n);
				throw new RuntimeException(input + "; n=" + n);
			}
		}

		return input.substring(start, n);
	}

	public String readValue() throws java.lang.RuntimeException
	{
		String data = "";

		if (atEnd())
			throw new RuntimeException(input + "; n=" + n);

		// Backslash escapes \(, \), \n, \r, \\ and \l (giving '|'); any other escaped character
		// throws. Reaching the end before the closing ')' throws, while "()" yields an empty
		// value.
		while (input.charAt(n) != ')')
		{
			char c = input.charAt(n);

			if (c == '\\')
			{
				n++;

				if (atEnd())
					throw new RuntimeException(input + "; n=" + n);

				switch (input.charAt(n))
				{
				case '(':
					data += '(';

					break;

				case ')':
					data += ')';

					break;

				case 'n':
					data += '\n';

					break;

				case 'r':
					data += '\r';

					break;

				case 'l':
					data += '|';

					break;

				case '\\':
					data += '\\';

					break;

				default:
					throw new RuntimeException(input + "; n=" + n);
				}
			}
			else
			{
				data += c;
			}

			n++;

			if (atEnd())
				throw new RuntimeException(input + "; n=" + n);
		}

		return data;
	}

	public void skipSpaces() throws java.lang.RuntimeException
	{
		if (!atEnd() && !isSpace(input.charAt(n)))
			throw new RuntimeException(input + "; n=" + n);

		while (!atEnd() && isSpace(input.charAt(n)))
		{
			n++;
		}
	}

	private boolean isLetter(char ch)
	{
		return (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')));
	}

	private boolean isSpace(char ch)
	{
		return (ch == ' ');
	}

	private boolean atEnd()
	{
		return (n >= input.length());
	}
}
