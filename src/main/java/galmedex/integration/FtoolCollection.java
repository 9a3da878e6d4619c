package galmedex.integration;

/*
collects all integration-tools = Ftool (e.g. prodheat, advect, diff, ...)
to FtoolCollection (=the matrix representing the OdE system f(y))
*/

public class FtoolCollection
  {
  Ftool[] ftools;


  public static void main(String[] args) {
   
  }




  public FtoolCollection()
    {
      // Holds at most m3rkNtools (20) tools; every slot starts null until a tool is stored.
      ftools=new Ftool[M3rkarrays.m3rkNtools];
      
    }

  }
