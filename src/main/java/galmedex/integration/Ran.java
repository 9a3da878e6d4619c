/*
 * Returns random numbers in [0,1) from static state shared by all callers. ran0 passes
 * java.util.Random values through a 97-slot shuffle table, ran1 combines three linear congruential
 * generators, and ran3 reads java.util.Random directly.
 */
package galmedex.integration;

import java.util.Random;

public class Ran
{
  static long glix1,glix2,glix3;
  static double glr[]=new double[98]; // indices 1..97 are used
  static double glv[]=new double[98]; // indices 1..97 are used
  static double gly;
  static int idum;

  public static Random random=new Random();

  public static void newRandom()
  {
    random=new Random();
  }

  public static double ran0()
  {
    int j;
    double ran0;
    // Setup runs only while idum is negative. ran1 also uses idum, so whichever method runs first
    // skips the other's setup.
    if (idum<0)
    {   idum=1 ;
      for (j=1;j<=97;j++)
      {    random.nextDouble();
        }
      for (j=1;j<=97;j++)
      {    glv[j]=random.nextDouble();
        }     
      gly=random.nextDouble();
    }

    // gly is in [0,1), so j is between 1 and 97. For example, gly=0.5 gives 1+48=49.
    j=1+(new Double(Math.floor(97*gly))).intValue();
    if ((j>97) || (j<1))
      System.out.println("error pause in routine RAN0") ;
    gly=glv[j];
    ran0=gly;
    glv[j]=random.nextDouble();
    return(ran0);
  }


  public static double ran1()
  {
    double ran1;
    int j;

    final int m1=259200, ia1=7141, ic1=54773;
    // rm1≈1/m1 and rm2≈1/m2 scale the combined values into [0,1).
    final double rm1=3.8580247E-6;
    final int m2=134456, ia2=8121, ic2=28411;
    final double rm2=7.4373773E-6;
    final long m3=243000, ia3=4561, ic3=51349;
    if (idum<0)
    {
      glix1=(ic1-idum)%m1;
      glix1=(ia1*glix1+ic1)%m1;
      glix2=glix1%m2;
      glix1=(ia1*glix1+ic1)%m1;
      glix3=glix1%m3;
      for (j=1;j<=97;j++)
      {
        glix1=(ia1*glix1+ic1)%m1;
        glix2=(ia2*glix2+ic2)%m2;
        glr[j]=(glix1+glix2*rm2)*rm1;
      }
      idum=1;
    }

    glix1=(ia1*glix1+ic1)%m1;
    glix2=(ia2*glix2+ic2)%m2;
    glix3=(ia3*glix3+ic3)%m3;
    // Integer division keeps j between 1 and 97. For example, glix3=121500 gives
    // 1+11785500/243000=49.
    j=(new Long(1+(97*glix3)/m3)).intValue();
    if ((j>97) || (j<1))
      System.out.println("pause in routine RAN1");
    ran1=glr[j];
    glr[j]=(glix1+glix2*rm2)*rm1;
    return(ran1);
  }

  public static double ran3()
  {
        return random.nextDouble();
  }


 public static void main(String[] args)
  {}
}
