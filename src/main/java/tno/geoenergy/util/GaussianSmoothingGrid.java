package tno.geoenergy.util;

import tno.geoenergy.data.Grid;

/**Gaussian smoothing of grids and value arrays */
public class GaussianSmoothingGrid {


  // returns gaussian function values, averaged across the pixel with (x,y) at its center
  public static double gaussianSmooth(double sigma, int x, int y){
    double g=0.0;
    
    for(double ysubpixel=y-0.5; ysubpixel<y+0.55; ysubpixel=ysubpixel+0.1){
      for(double xsubpixel=x-0.5; xsubpixel<x+0.55; xsubpixel=xsubpixel+0.1){
        g=g+(1.0/(2.0*Math.PI*sigma*sigma))*(Math.pow(Math.E,-1.0*(xsubpixel*xsubpixel+ysubpixel*ysubpixel)/(2.0*sigma*sigma)));
      }//next xsubpixel
    }//next ysubpixel
    
    return(g/121.0);
  }//end gaussianSmooth()
  
  
  
  public static double[][] gaussian2D(double sigma, int size){
    double[][] g=new double[size][size];
    
    for(int j=0; j<size; j++){
      for(int i=0; i<size; i++){
        g[i][j]=gaussianSmooth(sigma, i-size/2, j-size/2);
      }//next i
    }//next j
    
    double sum=0.0;
    for(int j=0; j<size; j++){
      for(int i=0; i<size; i++){
        sum=sum+g[i][j];
      }//next i
    }//next j
    
    return g;
  }//end gaussian2D()
  
  
  
  
  public static void smoothGrid(Grid g, double filtersigma){
    double scaledsigma=filtersigma/(0.5*(g.dx+g.dy));
    int size=(int)(4*scaledsigma);
    if(size%2==0){size=size+1;}//size has to be uneven
    int icentral=size/2;
    double[][] kernel=gaussian2D(scaledsigma,size);
    
    Grid gcopy=new Grid(g);
    
    int nx=g.nx;
    int ny=g.ny;
    
    double val=0.0d, weight=0.0d;
    for(int i=0; i<nx; i++)
      for(int j=0; j<ny; j++){
        if(g.defined(i,j)){
          val=0.0d; weight=0.0d;
          
          for(int ii=0; ii<size; ii++){
            for(int jj=0; jj<size; jj++){
              int ig=i-(ii-icentral);
              int jg=j-(jj-icentral);
              
              if(g.defined(ig,jg)){
                val=val+gcopy.values[ig][jg]*kernel[ii][jj];
                weight=weight+kernel[ii][jj];
              }
            }//next jj
          }//next ii
          g.values[i][j]=(float)(val/weight);
          System.out.println(g.values[i][j]/gcopy.values[i][j]);
        }//defined?
      }//next j
    //next i
  }//end smoothGrid()
  
  
  
  
  public static void smoothValues(boolean[][] active, double[][] g, double dxdy, double filtersigma){
    double scaledsigma=filtersigma/dxdy;
    int size=(int)(4*scaledsigma);
    if(size%2==0){size=size+1;}//size has to be uneven
    int icentral=size/2;
    double[][] kernel=gaussian2D(scaledsigma,size);
    
    int nx=g.length;
    int ny=g[0].length;
    double[][] gcopy=new double[nx][ny];
    for(int i=0; i<nx; i++)
      for(int j=0; j<ny; j++){
        gcopy[i][j]=g[i][j];
      }//next j
    //next i
    
    double val=0.0d; double weight=0.0d;
    for(int i=0; i<nx; i++)
      for(int j=0; j<ny; j++){
        if(active[i][j]){
          val=0.0d; weight=0.0d;
          
          for(int ii=0; ii<size; ii++){
            for(int jj=0; jj<size; jj++){
              int ig=i-(ii-icentral);
              int jg=j-(jj-icentral);
              
              if(ig>=0 && ig<nx && jg>=0 && jg<ny && active[ig][jg]){
                val=val+gcopy[ig][jg]*kernel[ii][jj];
                weight=weight+kernel[ii][jj];
              }
            }//next jj
          }//next ii
          g[i][j]=val/weight;
        }//active?
      }//next j
    //next i
  }//end smoothValues(), with active declaration
  
  
  
  
  public static void main(String[] args){
    String name="D:\\papers\\thermalmodel3D\\modeller\\3dmodelnorm1_step1\\heatcrustUC0";
    
    Grid g=new Grid(name+".grd");
    
    double filtersigma=5000;
    
    smoothGrid(g, filtersigma);
    
    g.setFileName(name+"_filtered.grd");
    g.setDataFormat("SURFER");
    try{
      g.write();
    }
    catch(Exception e){e.printStackTrace();}
  }
}
