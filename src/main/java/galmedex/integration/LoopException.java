package galmedex.integration;

/** indicate arror in method calls*/
public class LoopException extends Exception
{
  /**
   * The message is not passed to the superclass, so getMessage() returns null.
   */
  public LoopException(String message){}

public static void main(String[] args)
{
}
}
