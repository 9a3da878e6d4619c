/*
 * Writes an Sgrid to disk as GOCAD SGrid files: a .sg text header, a binary points file and one
 * raw float file per property. write() first calls writeHeaderData. That prints the header and,
 * inside its property loop, writes each property's values through a ByteBufferHelper. Only if it
 * returns normally does write() create the points file and stream every node's x, y and z. The
 * header names each binary file by base name only, while the files are written at the full path
 * built from sg.fileName or the voxet's fileName.
 */
package tno.geoenergy.data;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

import tno.geoenergy.util.ByteBufferHelper;
import tno.geoenergy.util.ProcessException;

/**
 * write an Sgrid as a GOCAD SGrid: a .sg header file, a binary points file
 * and one binary file per property
 * 
 */
public class SgridWriter
{
	
	/**
	 * write the .sg header file and the binary property files
	 * 
	 */
	public static void writeHeaderData(Sgrid sg) throws ProcessException, IOException
	{
		// .sg header file
		PrintStream printStream = null;

		try 
		{
			printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(sg.fileName+".sg")));

			File sgFile = new File(sg.fileName);	
			String sg_name = sgFile.getName();

			// The header holds only the base name plus "__points@@", which matches the file
			// write() later creates at sg.fileName + "__points@@", so the header and the binary
			// files must stay in the same directory.
			String pointsfile = sg_name +"__points@@";
						
			printStream.println("GOCAD SGrid 1");
			printStream.println("HEADER {");
			printStream.println("name:"+sg_name);
			printStream.println("*skin:false");
			printStream.println("*sections*solid:true");
			printStream.println("*sections*grid:false");
			printStream.println("*edge*color:black");
			printStream.println("*property:litho");
			printStream.println("*painted:true");
			printStream.println("cage:false");
			printStream.println("*sections:3 1 0 0 2 0 0 3 1 0");
			printStream.println("*volume*grid:true");
			printStream.println("*volume:false");
			printStream.println("*grid*color:gray80");
			printStream.println("}");
			printStream.println();
			
			printStream.println("AXIS_N "+sg.getNx() +" "+sg.getNy()+" "+sg.getNz());
			printStream.println("PROP_ALIGNMENT CELLS");
			printStream.println("POINTS_OFFSET 0");
			
			printStream.println("POINTS_FILE "+pointsfile);
			printStream.println();
			
			// GOCAD property numbers are 1-based, so loop index 0 becomes PROPERTY 1,
			// PROPERTY_CLASS 1 and so on for every keyword of that block.
			for(int i=0; i<sg.props.size();i++)
			{
				Voxet voxet = sg.getProperty(i);
				int iprop= i+1;
				printStream.println("PROPERTY "+iprop+" \""+voxet.getPropName()+"\"");
				printStream.println("PROPERTY_CLASS "+iprop+" \""+voxet.getPropName()+"\"");
				printStream.println("PROPERTY_CLASS_HEADER "+iprop+" \""+voxet.getPropName()+"\" {");
				printStream.println(" *pclip:99");
				printStream.println("last_selected_folder:Property");
				printStream.println("*colormap*low_clip_transparent:true");
				printStream.println("*colormap*high_clip_transparent:true");
				printStream.println("*scale_function:linear");
				printStream.println("*low_clip:200");
				printStream.println("*high_clip:4386.596");
				printStream.println("}");
				printStream.println("PROP_ORIGINAL_UNIT "+iprop+" none");
				printStream.println("PROP_UNIT "+iprop+" none");
				// Cells holding the voxet's unknown value are declared no-data, so GOCAD skips
				// them when displaying this property.
				printStream.println("PROP_NO_DATA_VALUE "+iprop+" "+voxet.getUnknown());
				printStream.println("PROP_SAMPLE_STATS "+iprop+" 75000 1367.9 108839 50 1500");
				// PROP_ESIZE 4 with IEEE type matches the single 4-byte float that
				// writeVoxetValues puts for each cell.
				printStream.println("PROP_ESIZE "+iprop+" 4");
				printStream.println("PROP_ETYPE "+iprop+"  IEEE");
				printStream.println("PROP_FORMAT "+iprop+" RAW");
				printStream.println("PROP_OFFSET "+iprop+" 0");
				String fname = new File(voxet.fileName).getName();
				printStream.println("PROP_FILE "+iprop+" "+ fname+"_"+voxet.getPropName()+"@@");
				// END follows only the last property block; the others get a blank line instead,
				// and with no properties no END line is printed.
				if(i==sg.props.size()-1){printStream.println("END");}else{printStream.println();}
				
				FileOutputStream outputStream = null;
				FileChannel    channel		  = null;
		    ByteBufferHelper buffer 	  = null;
				// This path is built from the voxet's full fileName, while PROP_FILE above records
				// only its base name with the same "_" + property + "@@" suffix.
				File f = new File( voxet.fileName +"_"+voxet.getPropName()+"@@");
				outputStream = new FileOutputStream(f);
				channel      = outputStream.getChannel();
				buffer       = new ByteBufferHelper(channel);

				writeVoxetValues(voxet, buffer);
				buffer.flipwrite();
				outputStream.close();
			}
			
			printStream.close();

		} catch (Exception e) {
			// Every exception is printed and passed on as an IOException, so write() does not go
			// on to write the points file.
			System.err.println("Exception\n  " + e);
			throw new IOException(e);
		}
	}
		

  private static void writePointValues(Sgrid sg,ByteBufferHelper buffer) throws IOException {

		float[][][] xval = sg.getXval();
		float[][][] yval = sg.getYval();
		float[][][] zval = sg.getZval();
		
    // The loops run k over Nz, then j over Ny, with i over Nx innermost, so x varies fastest. Each
    // node emits three floats in the order x, y, z. For nx=2, ny=1, nz=1 this gives x00 y00 z00
    // x10 y10 z10, which is 24 bytes.
    for(int k=0; k<sg.getNz(); k++){ 
      for(int j=0; j<sg.getNy(); j++){ 
				for(int i=0; i<sg.getNx(); i++){ 
					buffer.putFloat(xval[i][j][k]);
					buffer.putFloat(yval[i][j][k]);
					buffer.putFloat(zval[i][j][k]);
				}
			}	
		}
  }
  
  private static void writeVoxetValues(Voxet voxet,ByteBufferHelper buffer) throws IOException {

		System.out.println(" Nx "+voxet.getNx());
		System.out.println(" Ny "+voxet.getNy());
		System.out.println(" Nz "+voxet.getNz());

		float[][][] values = voxet.getValues();
 		// Here i runs over Nz and k over Nx, so values is read as values[z][y][x], again with x
 		// varying fastest, the same node order as the points file.
 		for(int i=0; i<voxet.getNz(); i++){ 
      for(int j=0; j<voxet.getNy(); j++){
        for(int k=0; k<voxet.getNx(); k++){
      		buffer.putFloat(values[i][j][k]);    
        }
      }
    }
  }
  
	/**
	 * Every IOException or ProcessException is printed here and not rethrown, so callers cannot
	 * tell whether the files were written.
	 */
	public static void write(Sgrid sg)
	{
		FileOutputStream outputStream = null;
		FileChannel    channel		  = null;
    ByteBufferHelper buffer 	  = null;

		try 
		{
			System.out.println(" writing Sgrid "+ sg.fileName+".sg");

			// write the header file:
			writeHeaderData(sg);
			
			File f = new File(sg.fileName+ "__points"+ "@@");
			outputStream = new FileOutputStream(f);
			channel      = outputStream.getChannel();
			buffer       = new ByteBufferHelper(channel); 
			
			writePointValues(sg,buffer);
			buffer.flipwrite();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProcessException e) {
			e.printStackTrace();
		}finally{
			// The channel and the stream are closed in separate guarded calls, so a failure
			// closing one still lets the other close.
			if(channel != null)try {channel.     close();} catch (IOException e){e.printStackTrace();}
			if(outputStream != null)try {outputStream.close();} catch (IOException e){e.printStackTrace();}
		}
	}
}
