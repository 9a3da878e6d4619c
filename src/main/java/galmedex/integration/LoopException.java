package galmedex.integration;

/** indicate arror in method calls*/
public class LoopException extends Exception
{
  /**
   * The message is passed to the superclass, so getMessage() returns it.
   */
  public LoopException(String message){ super(message); }

public static void main(String[] args)
{
}
}
